/*
 * Hosts the main screen: a left sliding menu beside a content frame whose fragment switchContent
 * swaps, under a header that shows either a logo or the current category title. onCreate builds
 * the sliding menu and the first home list, then ButterKnife binds the header views, then initView
 * sets click handlers and a first-run guide overlay. mCategoryName links switchContent and
 * onKeyDown: Back from any category other than 首页 goes back to the home list, and on home a second
 * Back within 2 seconds exits. Lifecycle events and social sign-in results are passed to the Umeng
 * SDK.
 */
package com.brilelia.client.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.brilelia.client.R;
import com.brilelia.client.ui.fragment.HomeListFragment;
import com.brilelia.client.ui.fragment.SettingsFragment;
import com.brilelia.client.ui.fragment.SlidingFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, SettingsFragment.OnLogoutListener {

    /**
     * Menu fragment built in initLeftRightSlidingMenu; onLogoued calls its onResume to refresh it
     * after a logout.
     */
    private Fragment leftFragment;
    private SlidingMenu leftSlidingMenu;
    /**
     * Time of the last Back press that showed the exit toast; a Back within 2000 ms of it finishes
     * the activity.
     */
    private long mExitTime;
    /**
     * Time of the last Menu key press that closed an open menu; it limits those toggles to one per
     * 2000 ms.
     */
    private long mMenuTime;
    @InjectView(R.id.actionbar_title_sliding)
    LinearLayout btnSliding;
    @InjectView(R.id.actionbar_btn_search)
    LinearLayout btnSearch;
    @InjectView(R.id.main_text_category)
    TextView mainCategory;
    @InjectView(R.id.main_text_category_logo)
    ImageView ivLogo;
    @InjectView(R.id.actionbar_title_search_icon)
    ImageView ivSearch;

    @InjectView(R.id.action_home_guide)
    ImageView ivGuide;

    /**
     * Its config maps request codes to single sign-on handlers, which onActivityResult looks up.
     */
    private UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    /**
     * Holds the title of the current main content. It starts as "首页", the home list that
     * initLeftRightSlidingMenu puts in first.
     */
    private String mCategoryName = "首页";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initLeftRightSlidingMenu();
        ButterKnife.inject(this);

        // Must run after ButterKnife.inject, because it calls methods on the injected fields and
        // they are null before that.
        initView();
    }
    private void initView() {
        // Push delivery is switched on each time the activity is created.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        btnSliding.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        SharedPreferences sp=getSharedPreferences("currentItem",  Context.MODE_PRIVATE);

        // A missing key reads as "1", so the guide appears on first launch; "2" is written before
        // it is shown, so later launches hide it.
        if(sp.getString("showGuide1","1").equals("1")){
            SharedPreferences.Editor editor=sp.edit();
            editor.putString("showGuide1","2");
            editor.apply();
            ivGuide.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.fade_in);
            ivGuide.startAnimation(animation);
        }else {
            ivGuide.setVisibility(View.GONE);
        }
        // A tap on the guide reaches onClick, which hides it.
        ivGuide.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 根据requestCode获取对应的SsoHandler
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        // Request codes with no registered handler are ignored here.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initLeftRightSlidingMenu() {
        // The initial home list goes in directly rather than through switchContent; the layout's
        // logo and mCategoryName's initial value already match it.
        HomeListFragment mHomeFragment = HomeListFragment.newInstance("Home","http://api.example/ipa/article?key=YOUR_API_KEY");
        // set the Above View
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, mHomeFragment).commit();
        // The placeholder layout supplies the main_left_fragment container that the transaction
        // below fills.
        setBehindContentView(R.layout.sliding_placeholder);
        FragmentTransaction leftFragementTransaction = getSupportFragmentManager().beginTransaction();
        leftFragment = new SlidingFragment();
        leftFragementTransaction.replace(R.id.main_left_fragment, leftFragment);
        leftFragementTransaction.commit();

        // customize the SlidingMenu
        leftSlidingMenu = getSlidingMenu();
        leftSlidingMenu.setMode(SlidingMenu.LEFT);
        leftSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        leftSlidingMenu.setFadeDegree(0.4f);
        // In margin touch mode a drag only opens the menu when it starts near the screen edge.
        leftSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        leftSlidingMenu.setShadowDrawable(R.drawable.sliding_shadow);
        leftSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        leftSlidingMenu.setFadeEnabled(true);
        leftSlidingMenu.setBehindScrollScale(0.4f);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕获menu键点击事件
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // A closed menu opens at once. An open one closes only if the last such close was over
            // 2000 ms ago: a close at 10000 ms means a Menu press at 11500 ms is ignored.
            if (leftSlidingMenu.isMenuShowing()) {
                if (System.currentTimeMillis() - mMenuTime > 2000) {
                    mMenuTime = System.currentTimeMillis();
                    leftSlidingMenu.toggle();
                }
            } else
                leftSlidingMenu.showMenu(true);
        }

        // 捕获back键点击事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes any open menu and does nothing else.
            if (leftSlidingMenu.isMenuShowing() || leftSlidingMenu.isSecondaryMenuShowing()) {
                leftSlidingMenu.showContent();
            } else {

                // From a non-home category, Back returns to the home list instead of starting the
                // exit sequence.
                if (!mCategoryName.equals("首页") && !leftSlidingMenu.isMenuShowing()) {
                    String categoryName = "首页";
                    Fragment fragment = HomeListFragment.newInstance("Home","http://api.example/ipa/article?key=YOUR_API_KEY");
                    switchContent(fragment, categoryName);
                } else {
                    // With mExitTime 0, Back at 5000 ms shows the toast and records 5000; Back at
                    // 6200 ms (1200 ≤ 2000) finishes; Back at 7500 ms instead would show the toast
                    // again.
                    if (System.currentTimeMillis() - mExitTime > 2000) {
                        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                    } else
                        finish();
                }
            }
        }
        // Only Menu and Back are consumed; other keys, such as volume, keep their default handling.
        return keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the sliding button, the search button and the guide overlay, which are the
        // only views given this listener.
        switch (v.getId()) {
            case R.id.actionbar_title_sliding:
                leftSlidingMenu.showMenu();
                break;
            case R.id.actionbar_btn_search:
                Intent intent = new Intent(this, SearchResultsActivity.class);
                startActivity(intent);
                // Plays a slide from the right instead of the default transition.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.action_home_guide:
                ivGuide.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 根据点击的哪个控件切换不同的主内容区fragment.
     */
    public void switchContent(Fragment fragment, String categoryName) {
        // The header rule is that Search is hidden only for 设置, and the logo replaces the title
        // text only for 首页. Every other name shows Search and the name as the title.
        mCategoryName = categoryName;
        btnSearch.setVisibility(View.VISIBLE);
        if (categoryName.equals("设置")) {
            btnSearch.setVisibility(View.GONE);
        }

        ivLogo.setVisibility(View.GONE);
        mainCategory.setVisibility(View.VISIBLE);
        mainCategory.setText(categoryName);
        if (categoryName.equals("首页")) {
            ivLogo.setVisibility(View.VISIBLE);
            mainCategory.setVisibility(View.GONE);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, fragment).commit();
        // Closes the menu with animation so the new content is visible after a menu pick.
        getSlidingMenu().showContent(true);
    }

    @Override
    public void onLogoued(boolean refresh) {
        // Calls the menu fragment's onResume directly, so its refresh code runs without any real
        // lifecycle change.
        if (refresh) {
            leftFragment.onResume();
        }
    }

    /**
     * Sets or clears only the translucent status bar bit in the window flags and leaves the other
     * flags unchanged; the constant exists from KitKat on.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
