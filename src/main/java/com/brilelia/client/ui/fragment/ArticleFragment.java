/*
 * Shows one article inside ArticleDetailActivity's pager. It reads how it was opened, looks for
 * the article body in the local database through two cursor loaders, falls back to a network fetch
 * when the body is missing or only an ID was given, and then renders the title, author, banner and
 * HTML body into a WebView through mHandler. flagKey, isCanRefresh, postListEntity, contentString
 * and mAppsList are shared by the loader callbacks, the network callbacks and the handler, so the
 * order in which they are set matters. Footer buttons share, toggle a favorite, jump to comments
 * or download a linked app, and pulling down or up replaces the activity with a neighbouring
 * article. parseArgument must run before initView, because the data helpers are built from PostID
 * and PostCategory.
 */
package com.brilelia.client.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilelia.client.R;
import com.brilelia.client.dao.AppDataHelpter;
import com.brilelia.client.dao.ArticleDataHelpter;
import com.brilelia.client.dao.ArticleListDataHelper;
import com.brilelia.client.dao.UserFavoriteHelpter;
import com.brilelia.client.data.ImageCacheManager;
import com.brilelia.client.data.RequestManager;
import com.brilelia.client.model.AppsEntry;
import com.brilelia.client.model.ArticleEntry;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.model.UserEntry;
import com.brilelia.client.model.UserFavoriteEntry;
import com.brilelia.client.service.AppDownloadService;
import com.brilelia.client.ui.AppInfo;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.ui.activity.ImageGalleryActivity;
import com.brilelia.client.ui.activity.UserLoginActivity;
import com.brilelia.client.util.CommonUtils;
import com.brilelia.client.util.NetWorkState;
import com.brilelia.client.util.PostMessageUtils;
import com.brilelia.client.util.TimeUtils;
import com.brilelia.client.view.PullLayoutScrollView;
import com.brilelia.client.view.RoundedImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every footer button and the guide overlay. It is also the
 * callback for loaders 121 (article body table) and 122 (app download table), which onCreateView
 * starts.
 */
public class ArticleFragment extends BaseFragment implements View.OnClickListener , LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * These fields stay null until ButterKnife.inject in onCreateView fills them from the ids
     * given here, through ArticleFragment$$ViewInjector.
     */
    @InjectView(R.id.news_body_layout) PullLayoutScrollView mPullRefreshScrollView;
    @InjectView(R.id.news_body_banner) ImageView bannerImage;
    @InjectView(R.id.post_view_author_avatar) RoundedImageView avatarImage;
    @InjectView(R.id.news_body_title) TextView postTitle;
    @InjectView(R.id.news_body_details) WebView mWebView;
    @InjectView(R.id.post_view_author) TextView textAuthor;
    @InjectView(R.id.post_view_footer_share) LinearLayout layoutShare;
    @InjectView(R.id.post_view_footer_comment) LinearLayout layoutComment;
    @InjectView(R.id.post_view_txt_comment_count)TextView txtCommentCount;
    @InjectView(R.id.post_view_footer_download) LinearLayout layoutDownload;
    @InjectView(R.id.iv_post_view_footer_download) ImageView ivDownLoad;
    @InjectView(R.id.post_view_footer_collection) LinearLayout layoutCollection;
    @InjectView(R.id.iv_post_view_footer_collection) ImageView ivCollection;
    @InjectView(R.id.article_first_guid) ImageView firstGuid;
    @InjectView(R.id.post_view_time) TextView txtTime;
    @InjectView(R.id.post_view_layout) ScrollView layoutPostView;

    private ArticleDataHelpter dataHelpter;
    private ArticleListDataHelper mListDataHelpter;
    private AppDataHelpter mAppDataHelpter;
    private UserFavoriteHelpter collectionHelpter;
    /**
     * Filled from the local table in onLoadFinished, or from the response in loadData when flagKey
     * is 1.
     */
    ArticleEntry articleData;//正文数据
    /**
     * List-level metadata: title, author, banner, avatar and published time. It comes from the
     * arguments when flagKey is 1 and is built from the response when flagKey is 2, so in that
     * case it stays null until loadData succeeds. Both pull listeners read its published time to
     * find the neighbouring article.
     */
    ArticleListEntry postListEntity;
    /**
     * Loaded once through the application context when the fragment is constructed. It is used as
     * both the loading and the error image for the banner.
     */
    private Drawable mDefaultImageDrawable = AppInfo.getContext().getResources().getDrawable(R.drawable.bg_default_banner);
    private SharedPreferences sp;
    private SharedPreferences spLogin;
    private String PostID;//传递过来的PostID
    /**
     * 1 means opened with a list entry and 2 means opened with only an ID. It is set to 0 once the
     * body is available, so later callbacks from loader 121 neither re-render nor re-fetch.
     */
    private int flagKey;//页面到本页面的入口KEY
    private String PostCategory;//栏目
    /**
     * Raw HTML body. Handler case 1 builds the page only when it is non-null, and onPostExecute in
     * loadData treats null as a failed load.
     */
    private String contentString;//文章正文数据
    /**
     * Passed to queryUpPage and queryNextPage, and forwarded as PostCategory to the next
     * ArticleDetailActivity. This keeps pulling inside the same channel.
     */
    private String mCategory;//渠道

    //微博绑定
    UMSocialService mController = ArticleDetailActivity.mController;
    UMSocialService mLoginController = ArticleDetailActivity.loginController;
    private UserFavoriteEntry userFavoriteEntry;
    private String directUrl;
    private String downloadPlatform;
    private List<AppsEntry> mAppsList;
    /**
     * Time of the last favorite tap. It drives a separate one-second debounce, so favorite taps
     * are not blocked by the five-second mCurrentTime window.
     */
    private long mDownTime;

    /**
     * Set true in initView only when both the stored token and the stored user id differ from the
     * "df" default.
     */
    private boolean isLogin;
    private String uidString;
    private String tokenString;

    /**
     * Stays false while a network load is in flight and for articles opened by ID. In that state
     * both pull listeners just complete the gesture without querying neighbours.
     */
    private boolean isCanRefresh=true;//标记是否刷新

    private ProgressDialog dialog;//加载框
    /**
     * Incremented before each render message. Because it starts at 0 and only grows, only the
     * first render message carries what == 1, which is the only value that mHandler draws.
     */
    private int mPosition = 0;
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * The bundle keys here must match those read in parseArgument. With flagKey 1, entry must be
     * non-null, because parseArgument takes the article id and category from it.
     */
    public static ArticleFragment newInstance(ArticleListEntry entry, int flagKeycode,String category) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("FlagKeyCode", flagKeycode);
        bundle.putParcelable("PostDetailEntity", entry);
        bundle.putString("PostDetailCategory", category);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * The category is stored once, and parseArgument uses it for both PostCategory and mCategory
     * when flagKey is 2.
     */
    public static ArticleFragment newInstance(String postID, int flagKeycode,String category) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("FlagKeyCode", flagKeycode);
        bundle.putString("PostDetailID", postID);
        bundle.putString("PostDetailCategory", category);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog.isShowing())
            dialog.dismiss();
        //回收WebView
        if (mWebView != null) {
            try {
                mWebView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.fragment_article, container, false);
        ButterKnife.inject(this, rootView);
        parseArgument();
        initView();
        setListener();
        initWebView();
        // Loader 121 watches the article table and loader 122 watches the app table. Their first
        // callbacks decide whether the body comes from cache or from the network.
        getLoaderManager().initLoader(121,null,this);
        getLoaderManager().initLoader(122,null,this);
        return rootView;
    }
    /**
     * For flagKey 1 the ID and category come from the parcelled entry, and for flagKey 2 they come
     * from plain strings. Any other value leaves PostID, PostCategory and mCategory null.
     */
    private void parseArgument() {
        Bundle bundle = getArguments();
        flagKey = bundle.getInt("FlagKeyCode");
        if (flagKey==1){
            postListEntity = bundle.getParcelable("PostDetailEntity");
            PostID = postListEntity.getArticleid();
            PostCategory = postListEntity.getCategory();
            mCategory = bundle.getString("PostDetailCategory");
        }else if (flagKey==2){
            PostID = bundle.getString("PostDetailID");
            PostCategory = bundle.getString("PostDetailCategory");
            mCategory = bundle.getString("PostDetailCategory");
        }
    }

    /**
     * Builds the progress dialog, reads the login state and the first-run guide flag, creates the
     * data helpers and marks the favorite icon. It depends on PostID and PostCategory from
     * parseArgument.
     */
    private void initView(){
        dialog=new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        sp = getActivity().getSharedPreferences("currentItem", Context.MODE_PRIVATE);
        spLogin = getActivity().getSharedPreferences("loginstaus", Context.MODE_PRIVATE);
        // "df" is the default returned for an absent key. The user counts as logged in only when
        // both the token and the user id are present.
        tokenString=spLogin.getString("userToken","df");
        uidString=spLogin.getString("userId","df");

        if (!tokenString.equals("df")&&!uidString.equals("df")){
            isLogin=true;
        }

        // The guide fades in only when showGuide is "2" or "3". Both branches write "4", so later
        // fragments that read the key hide the guide.
        String show_guide=sp.getString("showGuide", "1");
        if (show_guide.equals("3")||show_guide.equals("2")){
            firstGuid.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.fade_in);
            firstGuid.startAnimation(animation);
           SharedPreferences.Editor editor = sp.edit();
           editor.putString("showGuide","4");
           editor.apply();
        }else {
            firstGuid.setVisibility(View.GONE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("showGuide","4");
            editor.apply();
        }

        // The helpers are scoped by the article's category and ID, so these lines must run after
        // parseArgument has set those fields.
        dataHelpter = new ArticleDataHelpter(getActivity(),PostCategory);
        mListDataHelpter = new ArticleListDataHelper(getActivity(),PostCategory);
        mAppDataHelpter = new AppDataHelpter(getActivity(),PostID);

        // The favorite icon starts as selected when the local favorites table for this user
        // already holds PostID. A failing query only logs, and the default icon stays.
        if (isLogin){
            collectionHelpter = new UserFavoriteHelpter(getActivity(),uidString);
            try {
               if (collectionHelpter.query(PostID)){
                   ivCollection.setImageResource(R.drawable.ic_article_favorite_selected);
               }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void setListener(){
        layoutShare.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        firstGuid.setOnClickListener(this);
        layoutDownload.setOnClickListener(this);
        layoutCollection.setOnClickListener(this);
        /** 下拉刷新 */
        mPullRefreshScrollView.setOnRefreshListener(new PullLayoutScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
               if (isCanRefresh){
                   CommonUtils.executeAsyncTask( new AsyncTask<Object, Object, ArticleListEntry>() {
                       @Override
                       protected ArticleListEntry doInBackground(Object... params) {
                           // Runs on a background thread and reads the outer postListEntity field.
                           // The onPostExecute parameter below shadows that field, so the field
                           // still describes the current article.
                           return mListDataHelpter.queryUpPage(postListEntity.getPublished(),mCategory);
                       }

                       @Override
                       protected void onPostExecute(ArticleListEntry postListEntity) {
                           super.onPostExecute(postListEntity);
                           if (postListEntity!=null){
                               Intent mIntent=new Intent(getActivity(),ArticleDetailActivity.class);
                               Bundle mBundle=new Bundle();
                               mBundle.putParcelable("PostObject",postListEntity);
                               mBundle.putInt("FlagKey",1);
                               mBundle.putString("PostCategory", mCategory);
                               mIntent.putExtras(mBundle);
                               startActivity(mIntent);
                               // The current activity is finished and a new one opened, so each
                               // pull swaps the whole screen rather than reloading this fragment.
                               // bottom_out here versus top_out for load-more gives each direction
                               // its own exit animation.
                               getActivity().finish();
                               getActivity().overridePendingTransition(R.anim.fade_in_anim, R.anim.bottom_out);
                           }else {
                               Toast.makeText(getActivity(),"已经是最新一篇",Toast.LENGTH_SHORT).show();
                               mPullRefreshScrollView.onRefreshComplete();
                           }
                       }
                   });
               }else {
                   mPullRefreshScrollView.onRefreshComplete();
               }
            }
        });
        /** 上拉加载更多 */
        mPullRefreshScrollView.setOnLoadMoreListener(new PullLayoutScrollView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
               if (isCanRefresh){
                   CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, ArticleListEntry>() {
                       @Override
                       protected ArticleListEntry doInBackground(Object... params) {
                           return mListDataHelpter.queryNextPage(postListEntity.getPublished(),mCategory);
                       }

                       @Override
                       protected void onPostExecute(ArticleListEntry postListEntity) {
                           super.onPostExecute(postListEntity);
                           if (postListEntity!=null){
                               Intent mIntent=new Intent(getActivity(),ArticleDetailActivity.class);
                               Bundle mBundle=new Bundle();
                               mBundle.putParcelable("PostObject",postListEntity);
                               mBundle.putInt("FlagKey",1);
                               mBundle.putString("PostCategory", mCategory);
                               mIntent.putExtras(mBundle);
                               startActivity(mIntent);
                               getActivity().finish();
                               getActivity().overridePendingTransition(R.anim.fade_in_anim, R.anim.top_out);
                           }else {
                               mPullRefreshScrollView.onLoadMoreComplete();
                           }
                       }
                   });
               }else{
                   mPullRefreshScrollView.onLoadMoreComplete();
               }
            }
        });
    }

    /**
     * Enables JavaScript, DOM storage, the database and the app cache, which the injected
     * image-click script and the rendered page use. The cache mode depends on connectivity at the
     * moment this method runs.
     */
    private void initWebView(){
        WebSettings settings = mWebView.getSettings();
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no text selection
                // or context menu.
                return true;
            }
        });
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);// 可以读取文件
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        // When online the normal cache rules apply. When offline, cached copies are used even if
        // they are stale, so earlier pages can still render.
        if (NetWorkState.isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Before KitKat, automatic image loading starts off and onPageFinished turns it on, so the
        // text appears before the images are fetched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
    }

    /**
     * mCurrentTime is one shared five-second window for download, share and comment. For example,
     * a share tap at t=0 blocks a download tap at t=3s, while a tap at t=6s goes through.
     */
    private long mCurrentTime=0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.article_first_guid:
                firstGuid.setVisibility(View.GONE);
                break;
            case R.id.post_view_footer_download:
                if (System.currentTimeMillis()-mCurrentTime>5000){
                    mCurrentTime=System.currentTimeMillis();
                    downloadApp();
                }

                break;
            case R.id.post_view_footer_share:
                if (System.currentTimeMillis()-mCurrentTime>5000){
                    mCurrentTime=System.currentTimeMillis();
                    // Sharing first needs a stored user id and then a stored Weibo token. Without
                    // the token it starts binding and the tap shares nothing.
                    if (!spLogin.getString("userId","df").equals("df")){
                        if (!spLogin.getString("sinaToken","df").equals("df")){
                            mController.openShare(getActivity(), false);
                        }else{
                            bindWeibo();
                            Toast.makeText(getActivity(), "请先绑定微博", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(getActivity(), UserLoginActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.post_view_footer_collection:
                // Only the token is checked here, not the user id. The server call runs on
                // FavoriteThread, and its response chooses between handler cases 3 (added) and 4
                // (removed), so the icon changes only after the reply.
                if (!tokenString.equals("df")){
                    if (System.currentTimeMillis()-mDownTime>1000){
                        mDownTime=System.currentTimeMillis();
                        if (PostID!=null){
                            Map<String ,String> params = new HashMap<>();
                            params.put("object_id", PostID);
                            params.put("object_type", "article");
                            params.put("token", tokenString);
                            new FavoriteThread(params).start();
                        }
                    }
                }else {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(getActivity(), UserLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.post_view_footer_comment:
                if (System.currentTimeMillis()-mCurrentTime>5000){
                    mCurrentTime=System.currentTimeMillis();
                    // Switches the host's pager to page 1. The cast assumes the host activity is
                    // an ArticleDetailActivity.
                    ArticleDetailActivity activity = (ArticleDetailActivity) getActivity();
                    activity.getPager().setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

    /***** 以下是绑定微博部分*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the SSO handler registered for this requestCode, so that an
        // authorization started by bindWeibo can finish. Other request codes find no handler and
        // are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    // 配置分享内容
    private void configShare() {
        // Runs from handler case 1, so postListEntity is set by then. It configures the default,
        // WeChat friend, WeChat moments and QZone content, and each one's text and target link end
        // with the article id.
        mController.setShareContent("【" + postListEntity.getTitle()+"】" + "（分享自 @示例阅读 ）" + "阅读原文：" + "http://reader.example/" +postListEntity.getArticleid());
        mController.setShareMedia(new UMImage(getActivity(),
                postListEntity.getOrigin_url()));

        // 设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        //设置分享文字
        weixinContent.setShareContent("【" + postListEntity.getTitle() + "】" + postListEntity.getDescription() + "（分享自示例阅读 Android 客户端）" + "http://reader.example/" + postListEntity.getArticleid());
        //设置title
        weixinContent.setTitle(postListEntity.getTitle());
        //设置分享内容跳转URL
        weixinContent.setTargetUrl("http://reader.example/" + postListEntity.getArticleid());
        mController.setShareMedia(weixinContent);

        // 设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent("【" + postListEntity.getTitle() + "】" + postListEntity.getDescription() + "（分享自示例阅读 Android 客户端）" + "http://reader.example/" + postListEntity.getArticleid());
        //设置朋友圈title
        circleMedia.setTitle(postListEntity.getTitle());
        circleMedia.setTargetUrl("http://reader.example/" + postListEntity.getArticleid());
        circleMedia.setShareMedia(new UMImage(getActivity(), postListEntity.getOrigin_url()));
        mController.setShareMedia(circleMedia);

          // 设置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent("【" + postListEntity.getTitle() + "】" + postListEntity.getDescription() + "（分享自示例阅读 Android 客户端）" + "http://reader.example/" + postListEntity.getArticleid());
        qzone.setTargetUrl("http://reader.example/" + postListEntity.getArticleid());
        qzone.setTitle(postListEntity.getTitle());
        mController.setShareMedia(qzone);

    }

    /**
     * 绑定新浪微博
     */
    private void bindWeibo() {
        // Runs OAuth for Weibo, then fetches the platform info, then calls doSNSLogin, which
        // fetches the info again and hands it to loginHandler. Each step runs only if the previous
        // one succeeded.
        mLoginController.doOauthVerify(getActivity(), SHARE_MEDIA.SINA,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "出错" + e.toString(),
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // A missing bundle or an empty uid counts as a failed authorization, and
                        // the flow stops here.
                        if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
                            Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
                        } else {
                            mLoginController.getPlatformInfo(getActivity(),SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onComplete(int status, Map<String, Object> info) {
                                    doSNSLogin(SHARE_MEDIA.SINA);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                    }
                });
    }

    private void doSNSLogin(final SHARE_MEDIA platType) {
        // Only a status of 200 with a non-null info map moves on. The app's own token is sent
        // together with the Weibo uid and access token, so the server can link the two accounts.
        mLoginController.getPlatformInfo(getActivity(), platType,
                new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        if (status == 200 && info != null) {
                            String sinaUid = info.get("uid").toString();
                            String headSrc = info.get("profile_image_url").toString();
                            String name = info.get("screen_name").toString();
                            String sinaToken = info.get("access_token").toString();
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", sinaUid);
                            params.put("token", tokenString);
                            params.put("avatar", headSrc);
                            params.put("access_token", sinaToken);
                            params.put("screen_name", name);
                            params.put("type", "weibo");
                            Message msg = Message.obtain();
                            msg.obj = params;
                            // Passes the parameter map to loginHandler through msg.obj. The
                            // handler casts it back and posts it on a new thread.
                            loginHandler.sendMessage(msg);
                        }
                    }
                });

    }
    /**
     * Posts the bind request on a new thread. On errCode 0 it parses the returned user and stores
     * sinaUid, sinaToken and headSrc in spLogin, which later share taps read. On any other errCode
     * it shows the server's msg, if there is one.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            @SuppressWarnings("unchecked")
            final Map<String, String> paramsMap = (Map<String, String>) msg.obj;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Preparing a Looper lets this worker thread call Toast.makeText.
                    Looper.prepare();
                    String statusString = PostMessageUtils
                            .submitPostData("http://reader.example/ipa/account/bind?key=YOUR_API_KEY&client=android",
                                    paramsMap, "utf-8");
                    // A reply of "1" from submitPostData is treated as a failed request. Any other
                    // reply is parsed as JSON.
                    if (!statusString.equals("1")) {
                        try {
                            JSONObject statusObject = new JSONObject(statusString);
                            int errCode = statusObject.getInt("errCode");
                            if (errCode == 0) {
                                // sinaToken starts as "df" and is overwritten first by weibo_id
                                // and then by the token of any user_oauth entry whose type is
                                // "weibo", the last such entry winning. For example, weibo_id "a"
                                // plus one weibo entry with token "b" stores "b". With neither,
                                // "df" is stored, so share still asks for binding.
                                String sinaToken = "df";
                                if (statusObject.has("user")
                                        && !statusObject.isNull("user")) {
                                    UserEntry userEntry = new UserEntry();
                                    JSONObject userObject = statusObject
                                            .getJSONObject("user");
                                    if (userObject.has("email")
                                            && !userObject.isNull("email")) {
                                        userEntry.setEmail(userObject
                                                .getString("email"));
                                    }
                                    if (userObject.has("id")
                                            && !userObject.isNull("id")) {
                                        userEntry.setUser_id(userObject
                                                .getString("id"));
                                    }
                                    if (userObject.has("metas")
                                            && !userObject.isNull("metas")) {
                                        JSONObject metasObject = userObject
                                                .getJSONObject("metas");
                                        if (metasObject.has("nickname")
                                                && !metasObject
                                                .isNull("nickname")) {
                                            userEntry.setNickName(metasObject
                                                    .getString("nickname"));
                                        }
                                        if (metasObject.has("bio")
                                                && !metasObject.isNull("bio")) {
                                            userEntry.setBio(metasObject
                                                    .getString("bio"));
                                        }
                                    }
                                    if (userObject.has("weibo_id")
                                            && !userObject.isNull("weibo_id")) {
                                        sinaToken = userObject
                                                .getString("weibo_id");
                                    }
                                    if (userObject.has("avatar")
                                            && !userObject.isNull("avatar")) {
                                        JSONObject avatarObject = userObject
                                                .getJSONObject("avatar");
                                        if (avatarObject.has("thumb_url")
                                                && !avatarObject
                                                .isNull("thumb_url")) {
                                            String avatarString = avatarObject
                                                    .getString("thumb_url");
                                            userEntry.setAvatar_url(avatarString);
                                        }
                                    }
                                    if (userObject.has("user_oauth")
                                            && !userObject.isNull("user_oauth")) {
                                        JSONArray authArray = userObject
                                                .getJSONArray("user_oauth");
                                        for (int i = 0; i < authArray.length(); i++) {
                                            JSONObject authObject = authArray
                                                    .getJSONObject(i);
                                            if (authObject.has("type")
                                                    && !authObject.isNull("type")) {
                                                String typeString = authObject
                                                        .getString("type");
                                                if (typeString.equals("weibo")) {
                                                    sinaToken = authObject
                                                            .getString("token");
                                                }
                                            }
                                        }
                                    }
                                }
                                Toast.makeText(getActivity(), "授权成功",
                                        Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor editor = spLogin.edit();
                                // A missing "uid" throws here before apply, so none of the three
                                // values is saved and the exception is only logged.
                                editor.putString("sinaUid",
                                        statusObject.getString("uid"));
                                editor.putString("sinaToken", sinaToken);
                                editor.putString("headSrc",
                                        paramsMap.get("avatar"));
                                editor.apply();
                            } else {
                                if (statusObject.has("msg") && !statusObject.isNull("msg")) {
                                    String message = statusObject.getString("msg");
                                    Toast.makeText(getActivity(), message,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "授权失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    Looper.myLooper().quit();// 处理完毕, 结束本线程
                    Looper.loop();
                }
            }).start();
        }
    };
    /**
     * 下载APP
     */
    private void downloadApp() {
        // The loop keeps the last entry's values, so with two apps the second one wins.
        // downloadPlatform and directUrl are fields, so they keep the values from an earlier tap
        // when mAppsList is empty.
        String appName = "";
        try {
            if (mAppsList != null && mAppsList.size() != 0) {
                for (AppsEntry app : mAppsList) {
                    downloadPlatform = app.getApp_platform();
                    directUrl = app.getApp_url();
                    appName = app.getApp_name();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A direct download starts AppDownloadService with the name and URL, and "website" opens
        // the URL in a browser. Any other platform value, including null, does nothing.
        if ("wandoujia".equals(downloadPlatform)) {
            Toast.makeText(getActivity(), "正在下载...", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(),
                    AppDownloadService.class);
            intent.putExtra("Key_App_Name", appName);
            intent.putExtra("Key_Down_Url", directUrl);
            getActivity().startService(intent);
        } else if ("website".equals(downloadPlatform)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(directUrl);
            intent.setData(content_url);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onStop() {
        // Stops pending avatar loads when the fragment leaves the screen.
        imageLoader.stop();
        super.onStop();
    }

    private void loadData(final String articleID){
        // Refresh is off until this load ends, so pulling cannot open a neighbour while the
        // request is pending.
        isCanRefresh=false;
        JsonObjectRequest joRequest = new JsonObjectRequest(Request.Method.GET,
                "http://reader.example/ipa/article/" + articleID + "?key=YOUR_API_KEY&client=android", null ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // JSON parsing and database writes run in doInBackground. The view updates
                        // wait for onPostExecute on the main thread.
                        CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                try {
                                    // With flagKey 1 the list metadata is already known, so only
                                    // the modified time, the content and the apps are taken, and
                                    // the body row is written to the article table.
                                    if (flagKey==1){
                                        ArticleEntry articleEntry = new ArticleEntry();
                                        articleEntry.setArticleid(PostID);
                                        articleEntry.setCategory(PostCategory);
                                        try {
                                            articleEntry.setModified(response.getString("modified"));
                                            String htmlContent=response.getString("content");
                                            articleEntry.setHtml_content(htmlContent);
                                            contentString=htmlContent;
                                            //下载APP的地址
                                           if (response.has("apps")&&!response.isNull("apps")){
                                               JSONObject appsObject = response.getJSONObject("apps");
                                               downloadAppInfo(appsObject);
                                           }
                                            articleData=articleEntry;
                                            dataHelpter.bulkInsert(articleEntry);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }else if (flagKey==2){
                                        // With flagKey 2 both the list entry and the body are
                                        // built from the response. Any missing banner, category or
                                        // user object throws before postListEntity and
                                        // contentString are set, which makes onPostExecute report
                                        // a failure.
                                        ArticleEntry postEntity = new ArticleEntry();
                                        ArticleListEntry articleEntity = new ArticleListEntry();
                                        articleEntity.setTitle(response.getString("title"));
                                        articleEntity.setArticleid(response.getInt("id") + "");
                                        postEntity.setArticleid(response.getInt("id") + "");
                                        articleEntity.setPublished(response.getLong("published"));
                                        articleEntity.setModified(response.getLong("modified"));
                                        postEntity.setModified(response.getLong("modified")+"");
                                        articleEntity.setComments(response.getString("content"));

                                        //文章banner
                                        JSONObject bannerObject=response.getJSONObject("banner");
                                        if (bannerObject.has("thumb_url_800")&&!bannerObject.isNull("thumb_url_800")){
                                            articleEntity.setOrigin_url(bannerObject.getString("thumb_url_800"));
                                        }
                                        JSONObject categoryObject=response.getJSONObject("category");
                                        if (categoryObject.has("name")&&!categoryObject.isNull("name")){
                                            articleEntity.setCategory(categoryObject.getString("name"));
                                            postEntity.setCategory(categoryObject.getString("name"));
                                        }

                                        JSONObject userObject=response.getJSONObject("user");
                                        if (userObject.has("nickname")&&!userObject.isNull("nickname")){
                                            articleEntity.setAuthor(userObject.getString("nickname"));
                                        }
                                        if (userObject.has("avatar")&&!userObject.isNull("avatar")){
                                            articleEntity.setAvatar_url(userObject.getString("avatar"));
                                        }

                                        contentString = response.getString("content");
                                        postEntity.setHtml_content(contentString);

                                        if (response.has("apps")&&!response.isNull("apps")){
                                            JSONObject appsObject = response.getJSONObject("apps");
                                            downloadAppInfo(appsObject);
                                        }
                                        postListEntity = articleEntity;
                                        dataHelpter.bulkInsert(postEntity);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // Either value missing means the response could not be used.
                                // loadFailed closes the dialog, and rendering is skipped.
                                if (postListEntity==null||contentString==null){
                                    loadFailed();
                                    return;
                                }
                                // mAppsList may come from this response or from an earlier pass of
                                // loader 122. When it has entries they are stored and the download
                                // button is enabled; otherwise the button is shown disabled and
                                // made unclickable.
                                if (mAppsList != null && mAppsList.size() != 0) {
                                    mAppDataHelpter.bulkInsert(mAppsList);
                                    ivDownLoad.setImageResource(R.drawable.article_downlaod_selector);
                                    layoutDownload.setClickable(true);
                                } else {
                                    ivDownLoad.setImageResource(R.drawable.ic_article_download_disabled);
                                    layoutDownload.setClickable(false);
                                }
                                // Only list-opened articles turn pulling back on. Articles opened
                                // by ID keep it off.
                                if (flagKey==1){
                                    isCanRefresh=true;
                                }
                                // Resetting flagKey to 0 keeps later callbacks from loader 121,
                                // such as the one caused by the bulkInsert above, from
                                // re-rendering or fetching again.
                                flagKey=0;
                                Message msg = Message.obtain();
                                mPosition++;
                                msg.what = mPosition;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadFailed();
            }
        });
        // When offline, no request is queued and the failure is reported at once.
        if (NetWorkState.isNetworkAvailable()) {
            RequestManager.mRequestQueue.add(joRequest);
        } else {
            loadFailed();
        }
    }

    /** 正文加载失败: 关闭加载框, 列表文章可再次上下拉 */
    private void loadFailed(){
        if (dialog.isShowing())
            dialog.dismiss();
        if (flagKey==1){
            isCanRefresh=true;
        }
        Toast.makeText(AppInfo.getContext(), "哎呀，网络出错了！", Toast.LENGTH_LONG).show();
    }

    /****提取APP下载信息**/
    private void downloadAppInfo(JSONObject appObject)throws  JSONException{
        List<AppsEntry> list = new ArrayList<>();
        AppsEntry appEntity = new AppsEntry();
        if (appObject.has("app_id")&&!appObject.isNull("app_id")){
            appEntity.setApp_id(appObject.getString("app_id"));
        }
        if (appObject.has("name")&&!appObject.isNull("name")){
            appEntity.setApp_name(appObject.getString("name"));
        }
        if (appObject.has("size")&&!appObject.isNull("size")){
            appEntity.setApp_size(appObject.getString("size"));
        }
        if (appObject.has("platform")&&!appObject.isNull("platform")){
            appEntity.setApp_platform(appObject.getString("platform"));
        }
        // JSONObject.isNull is also true for an absent key, so this branch runs only when at least
        // one of the two keys holds a value.
        if (!appObject.isNull("download_url")||!appObject.isNull("url")){
            String downUrl=appObject.isNull("download_url")?null:appObject.getString("download_url");
            if (downUrl != null && !downUrl.equals("")) {
                appEntity.setApp_platform("wandoujia");
                appEntity.setApp_url(downUrl);
                list.add(appEntity);
            } else if (appObject.has("url")&&!appObject.isNull("url")) {
                // url must be a JSON array here, and only its first element is used.
                appEntity.setApp_url(appObject.getJSONArray("url").get(0).toString());
                appEntity.setApp_platform("website");
                list.add(appEntity);
            }
        }
        if (list.size() != 0)
            mAppsList = list;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id==121){
            loader=dataHelpter.getCursorLoader();
        }
        if (id==122){
            loader=mAppDataHelpter.getCursorLoader();
        }
        return loader;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()){
            case 121:
                try {
                    if (flagKey==1){
                        articleData = dataHelpter.query(PostID,PostCategory);
                        if (null!= articleData){
                            flagKey=0;
                            // This branch can run after loadData has already started, so refresh
                            // is re-enabled here as well.
                            isCanRefresh=true;//loadData的结果可能晚于此处到达
                            contentString = articleData.getHtml_content();
                            Message msg = Message.obtain();
                            mPosition++;
                            msg.what = mPosition;
                            mHandler.sendMessage(msg);
                        }else{
                            if (dialog.isShowing())
                                dialog.dismiss();
                            // The custom progress layout is set after show and replaces the
                            // dialog's default content.
                            dialog.show();
                            dialog.setContentView(R.layout.custom_progressbar);
                            loadData(PostID);
                        }
                    }
                    // The flagKey 1 branch never sets flagKey to 2, so this check acts only for
                    // articles opened by ID.
                    if (flagKey==2){
                        isCanRefresh=false;
                        dialog.show();
                        dialog.setContentView(R.layout.custom_progressbar);
                        loadData(PostID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 122:
                Cursor cursor = null;
                try {
                    // The rows come from a fresh query for PostID, not from the data cursor passed
                    // in. A null cursor disables the download button.
                    cursor = mAppDataHelpter.query(PostID);
                    if (cursor != null) {
                        mAppsList = new ArrayList<>();
                        // With no rows, isAfterLast is already true, so the loop is skipped and
                        // mAppsList becomes an empty list, which downloadApp then ignores.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            AppsEntry apps = new AppsEntry();
                            apps.setApp_url(cursor.getString(cursor.getColumnIndex("app_url")));
                            String appPlat = cursor.getString(cursor.getColumnIndex("app_platform"));
                            apps.setApp_name(cursor.getString(cursor.getColumnIndex("app_name")));
                            apps.setApp_platform(appPlat);
                            mAppsList.add(apps);
                            cursor.moveToNext();
                        }
                        cursor.close();
                    } else {
                        ivDownLoad.setImageResource(R.drawable.ic_article_download_disabled);
                        layoutDownload.setClickable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Runs on the thread that created the fragment. Case 1 renders the article, cases 3 and 4
     * apply the server's favorite toggle, and case 5 shows a server message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A message can arrive after the activity has gone, and the steps below need
                    // it for the window metrics and the toasts.
                    if (getActivity()==null)//页面已关闭
                        break;
                    layoutPostView.setVisibility(View.VISIBLE);
                    configShare();
                    String author=postListEntity.getAuthor();
                    if (author != null) {
                        textAuthor.setText(author);
                    }
                    String title=postListEntity.getTitle();
                    String timeString= TimeUtils.getTimeString(postListEntity.getPublished());
                    postTitle.setText(title);
                    txtTime.setText(timeString);
                    String bannerURL=postListEntity.getOrigin_url();
                    //准备用户收藏数据
                    userFavoriteEntry=new UserFavoriteEntry();
                    userFavoriteEntry.setUser_id(uidString);
                    userFavoriteEntry.setArticle_id(PostID);
                    userFavoriteEntry.setArticle_title(title);
                    userFavoriteEntry.setArticle_icon(postListEntity.getIcon_url());
                    userFavoriteEntry.setArticle_tag(postListEntity.getCategory());

                    if (bannerURL!=null) {
                        //动态设置ImageView的高度
                        DisplayMetrics dm = new DisplayMetrics();
                        ViewGroup.LayoutParams para = bannerImage.getLayoutParams();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        para.width=ViewGroup.LayoutParams.MATCH_PARENT;
                        // The banner is kept at 2:1. For example, a 1080 px wide screen gives a
                        // height of 540 px, and the image is requested at 1080 x 540.
                        para.height = dm.widthPixels / 2;
                        bannerImage.setLayoutParams(para);

                        bannerImage.setTag(bannerURL);
                        ImageCacheManager.loadImage(bannerURL,
                                ImageCacheManager.getImageListener(bannerImage,
                                        mDefaultImageDrawable,mDefaultImageDrawable),dm.widthPixels,dm.widthPixels / 2);
                    }
                    //加载头像
                    String imageURL = postListEntity.getAvatar_url();
                    if (imageURL != null) {
                        avatarImage.setTag(imageURL);
                        // ic_default_icon stands in while loading and for empty or failed URLs.
                        // RGB_565 uses two bytes per pixel instead of four.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.ic_default_icon)
                                .showImageForEmptyUri(R.drawable.ic_default_icon)
                                .showImageOnFail(R.drawable.ic_default_icon)
                                .cacheInMemory(true).cacheOnDisk(true)
                                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                        // 下载图片
                        imageLoader.displayImage(imageURL, avatarImage, options);
                    }
                    if (contentString!=null){
                        /** 拼接HTML */
                        String mHtmlString;
                        // The body is wrapped in nested divs whose classes match the bundled
                        // reader.css, and the container gets 5% side margins.
                        String HeadString = "<html><head>"
                                + "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>"
                                + "<link href=\"file:///android_asset/style/reader.css\" rel=\"stylesheet\" type=\"text/css\">"
                                + "<style>.r-container {" + "margin: 0;" + "} "
                                + ".r-container .container { margin: 0 5%;}</style></head><body>"
                                + "<div class='r-container'>" +
                                "<div class='container'>"
                                + "<div class='row'>" +
                                "<div class='m-content m-post-content'>"
                                + "<div class='m-post-view'>" +
                                "<div class='m-post-main'>"
                                + "<div class='m-post-view-container'>"
                                + "<div class='typo'>" ;

                        String FootString = "</div></div></div></div></div></div></div></div></body></html>";
                        mHtmlString = HeadString+ contentString + FootString;
                        //将相对链接改为绝对链接
                        mHtmlString=mHtmlString.replaceAll("href=\"../","href=\"http://reader.example/");
                        // Registered under "imagelistner", the same name the script in
                        // addImageClickListner calls. It is added before the page loads.
                        mWebView.addJavascriptInterface(new JavascriptOpenImageInterface(),  "imagelistner");
                        mWebView.setWebViewClient(new MyWebViewClient());
                        mWebView.loadDataWithBaseURL("about:blank", mHtmlString, "text/html", "UTF-8","");
                        mWebView.setWebChromeClient(new MyWebChromeClient());
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                    break;
                case 3:
                    // collectionHelpter exists only if the user was logged in when initView ran.
                    if (userFavoriteEntry!=null){
                        ivCollection.setImageResource(R.drawable.ic_article_favorite_selected);
                        collectionHelpter.bulkInsert(userFavoriteEntry);
                        Toast.makeText(getActivity(),"收藏成功",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    try {
                        // The icon resets only when the row exists locally and delete reports at
                        // least one removed row.
                        if (collectionHelpter.query(PostID)){
                            if (collectionHelpter.delete(PostID)>=1){
                                ivCollection.setImageResource(R.drawable.ic_article_favorite_normal);
                                Toast.makeText(getActivity(),"取消收藏",Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    Toast.makeText(getActivity(),(String) msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Used by the host to update the footer count. It needs txtCommentCount, so it works only
     * after onCreateView.
     */
    public void setCommentCount(String count){
          txtCommentCount.setText(count);
    }

    /**
     * Numbers each img element, collects every src in page order and makes a tap call openImage
     * with the whole list and the tapped index. It runs from onPageFinished, when the images are
     * in the page.
     */
    private void addImageClickListner() {
       mWebView.loadUrl("javascript:(function() {"
                        + "        var img = document.getElementsByTagName(\"img\");"
                        + "        var arr = [];" + "        var index;"
                        + "        for (var i = 0, length = img.length; i < length; i++) {"
                        + "            img[i].index = i;"
                        + "            arr.push(img[i].src);"
                        + "            img[i].onclick = function() {"
                        + "                window.imagelistner.openImage(arr, this.index);"
                        + "            }" + "        }" + "    })()");
    }
    /**
     * Exposed to page JavaScript. For example, tapping the third image sends position 2 together
     * with all image URLs to ImageGalleryActivity.
     */
    private class JavascriptOpenImageInterface {
        public JavascriptOpenImageInterface() {
        }

        @JavascriptInterface
        public void openImage(String[] imgs, int position) {
            Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
            intent.putExtra("URLS", imgs);
            intent.putExtra("POSITION", position);
            startActivity(intent);
        }
    }
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A leading ../ becomes the site root. The link then opens in an external activity,
            // and returning true keeps the WebView from navigating away from the article.
            String URLString=url.replaceAll("^../","http://reader.example/");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(URLString);
            intent.setData(content_url);
            getActivity().startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            addImageClickListner();

           // Turns images back on after the text has loaded, for devices where initWebView
           // switched them off.
           if (!mWebView.getSettings().getLoadsImagesAutomatically()){
               mWebView.getSettings().setLoadsImagesAutomatically(true);
           }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Confirms each alert without showing a dialog, so page scripts never block on one.
            result.confirm();
            return true;
        }
    }

    /**
     * Posts the favorite toggle. errCode 0 with status 1 means added (case 3) and status 0 means
     * removed (case 4), while errCode 1 shows the server's msg (case 5). Missing fields stay at
     * -1, so no handler message is sent for them.
     */
    private class FavoriteThread extends Thread{
        private Map<String, String> params;

        public FavoriteThread(Map<String, String> params) {
            this.params = params;
        }

        @Override
        public void run() {
            // Gives this thread a Looper so that the failure toast below can be created on it.
            Looper.prepare();
            String  statusString = PostMessageUtils
                    .submitPostData("http://reader.example/ipa/account/favorite?key=YOUR_API_KEY&client=android", params, "utf-8");
             // A reply of "1" means the request failed, and anything else is parsed as JSON.
             if (!statusString.equals("1")){
                 try {
                     int errCode = -1;
                     int status=-1;
                     JSONObject jsonObject = new JSONObject(statusString);
                     if (jsonObject.has("status")&&!jsonObject.isNull("status")){
                         status=jsonObject.getInt("status");
                     }
                     if (jsonObject.has("errCode")&&!jsonObject.isNull("errCode")) {
                         errCode = jsonObject.getInt("errCode");
                     }
                     if (errCode==0){
                         if (status==1){
                             Message message=Message.obtain();
                             message.what=3;
                             mHandler.sendMessage(message);
                         }else if (status==0){
                             Message message=Message.obtain();
                             message.what=4;
                             mHandler.sendMessage(message);
                         }
                     }
                     if (errCode==1){
                         String messageString=jsonObject.getString("msg");
                         Message message=Message.obtain();
                         message.what=5;
                         message.obj=messageString;
                         mHandler.sendMessage(message);
                     }

                     if (jsonObject.has("msg")&&!jsonObject.isNull("msg")){

                         String message=jsonObject.getString("msg");
                         Log.e("message", message);
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }else {
                 Toast.makeText(getActivity(), "收藏失败了", Toast.LENGTH_SHORT).show();
             }
            Looper.myLooper().quit();// 处理完毕, 结束本线程
            Looper.loop();
        }
    }
}
