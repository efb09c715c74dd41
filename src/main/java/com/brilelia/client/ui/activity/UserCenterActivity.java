/*
 * Shows the stored user's profile (avatar, name, bio) above three swipeable tabs for comments,
 * collections and articles. onCreate inflates the layout, binds the views and calls initView.
 * initView reads the user id from the login preferences, builds one fragment per tab and connects
 * the pager, its icon indicator and the two header buttons. onResume reloads the profile text and
 * avatar from the same preferences each time the screen comes back. The adapter field is shared
 * with onNotifyDatasetChanged, which lets the article fragment refresh the pages.
 */
package com.brilelia.client.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilelia.client.R;
import com.brilelia.client.ui.fragment.BaseFragment;
import com.brilelia.client.ui.fragment.UserArticleFragment;
import com.brilelia.client.ui.fragment.UserCollectionFragment;
import com.brilelia.client.ui.fragment.UserCommentFragment;
import com.brilelia.client.view.IconPagerAdapter;
import com.brilelia.client.view.IconTabPageIndicator;
import com.brilelia.client.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener,
        UserArticleFragment.OnNotifyDatasetChanged {

    @InjectView(R.id.user_actionbar_back_layout)
    LinearLayout btnBack;
    @InjectView(R.id.user_actionbar_edit_layout)
    LinearLayout editProfile;
    @InjectView(R.id.user_center_indicator)
    IconTabPageIndicator mInducator;
    @InjectView(R.id.user_center_pager)
    ViewPager mViewPager;
    @InjectView(R.id.user_center_name)
    TextView txtName;
    @InjectView(R.id.user_center_avatar)
    RoundedImageView userAvatar;
    @InjectView(R.id.user_center_bio)
    TextView txtBio;

    private FragmentPagerAdapter adapter;

    private SharedPreferences sp;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // Injection must come after setContentView because the views are looked up in the inflated
        // layout, and before initView, which uses those fields right away.
        ButterKnife.inject(this);
        initView();
    }

    private void initView() {
        // sp is assigned only here and read in onResume, which the platform calls after onCreate.
        sp = getSharedPreferences("loginstaus", MODE_PRIVATE);
        List<BaseFragment> list = new ArrayList<BaseFragment>(3);
        // The same id string, or "df" when none is stored, is passed to all three fragments.
        String uidString = sp.getString("userId", "df");
        UserCommentFragment commentFragment = UserCommentFragment.newInstance(uidString);
        commentFragment.setTitle("评论");
        commentFragment.setIconId(R.drawable.tab_comment_selector);
        UserCollectionFragment collectionFragment = UserCollectionFragment.newInstance(uidString);
        collectionFragment.setTitle("收藏");
        collectionFragment.setIconId(R.drawable.tab_collection_selector);
        UserArticleFragment articleFragment = UserArticleFragment.newInstance(uidString);
        articleFragment.setTitle("文章");
        articleFragment.setIconId(R.drawable.tab_article_selector);
        // The order of insertion sets the tab order: comments at position 0, collections at 1 and
        // articles at 2.
        list.add(commentFragment);
        list.add(collectionFragment);
        list.add(articleFragment);
        adapter = new UserCommentAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(adapter);
        // Called after setAdapter so that the indicator is attached to a pager that already has
        // its three pages.
        mInducator.setViewPager(mViewPager);
        btnBack.setOnClickListener(this);
        editProfile.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        // The profile is reread on every resume, not only in onCreate, so values saved while
        // another activity was on top appear when the user returns.
        super.onResume();
        String bioString = sp.getString("bio", "暂无");
        String avatarUrl = sp.getString("headSrc", "df");
        // One placeholder drawable covers loading, an empty URI and a failed load. The RGB_565
        // config uses 2 bytes per pixel and has no alpha.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.ic_sliding_avatar)
                .showImageForEmptyUri(R.drawable.ic_sliding_avatar)
                .showImageOnFail(R.drawable.ic_sliding_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(avatarUrl, userAvatar, displayImageOptions);
        String userName = sp.getString("screen_name", "df");
        txtName.setText(userName);
        txtBio.setText(bioString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_actionbar_back_layout:
                finish();
                // The transition is overridden right after finish so that this screen leaves with
                // the left-in and right-out animations.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.user_actionbar_edit_layout:
                // Opens the profile editor. Its changes are shown through the onResume reload
                // above.
                Intent intent = new Intent(this, EditProfileActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called by UserArticleFragment so the pager and indicator read counts and titles again from
     * the fragments.
     */
    @Override
    public void onNotifyDatasetChanged() {
        adapter.notifyDataSetChanged();

    }

    /**
     * Backed by the fixed list from initView, so every position maps directly to a list index from
     * 0 to 2.
     */
    class UserCommentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        private List<BaseFragment> mFragments;

        public UserCommentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragments.get(position).getTitle();
        }

        @Override
        public int getIconResId(int position) {
            return mFragments.get(position).getIconId();
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getListCount(int index) {
            // Gives the list count of one tab's fragment through IconPagerAdapter. With the order
            // above, index 2 is the article fragment.
            return mFragments.get(index).getListCount();
        }
    }

}
