/*
 * Builds both detail pages in onCreate from the intent extras and serves them to a two-page
 * ViewPager. The comment page reports its count through onArticleSelected, and the article page
 * then shows that count. The activity also gives the Umeng share and login services a Weibo SSO
 * handler, and it passes activity results of its own requests on to the article page.
 */
package com.brilelia.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brilelia.client.R;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.ui.fragment.ArticleCommentFragment;
import com.brilelia.client.ui.fragment.ArticleFragment;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;

/**
 * Article detail: page 0 is the article, page 1 its comments. Extras: PostCategory, FlagKey
 * (1: PostObject, an ArticleListEntry; 2: PostEntityID, an article id).
 */
public class ArticleDetailActivity extends BaseActivity implements ArticleCommentFragment.OnHeadlineSelectedListener {

    // Read by ArticleFragment when it is created, so they are set before any fragment exists.
    public static UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    public static UMSocialService loginController = UMServiceFactory
            .getUMSocialService("com.umeng.login");

    private ViewPager mPager;
    private ArticleFragment articleFragment;
    private ArticleCommentFragment commentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        mPager = (ViewPager) findViewById(R.id.article_detail_pager);
        // ArticleFragment looks the Weibo handler up in the share service after sign-in.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        loginController.getConfig().setSsoHandler(new SinaSsoHandler());

        // The intent must carry extras. getExtras() returns null otherwise, and the next line then
        // throws.
        Bundle bundle = getIntent().getExtras();
        String category = bundle.getString("PostCategory");
        // getInt yields 0 when FlagKey is missing, and 0 takes the id branch just as 2 does.
        int flagKey = bundle.getInt("FlagKey");
        if (flagKey == 1) {
            ArticleListEntry entry = bundle.getParcelable("PostObject");
            // The mode number passed on tells each page whether its argument is a whole entry (1)
            // or only an id (2).
            articleFragment = ArticleFragment.newInstance(entry, 1, category);
            commentFragment = ArticleCommentFragment.newInstance(entry, 1);
        } else {
            String postID = bundle.getString("PostEntityID");
            articleFragment = ArticleFragment.newInstance(postID, 2, category);
            commentFragment = ArticleCommentFragment.newInstance(postID, 2);
        }
        mPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
    }

    public ViewPager getPager() {
        return mPager;
    }

    @Override
    public void onArticleSelected(String total) {
        // Receives the count as text from the comment page. articleFragment exists by then,
        // because onCreate builds both pages before it sets the adapter.
        articleFragment.setCommentCount(total);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo sign-in is started with this activity, so its result is handed on here.
        if ((requestCode >> 16) == 0) {
            articleFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls getItem only for a position whose fragment it does not already hold.
            // It gets the instances built in onCreate.
            if (position == 0) {
                return articleFragment;
            }
            return commentFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
