// Stand-in for the SlidingMenu library's SlidingMenu: a behind view (the menu) under an above
// view (the content). Showing the menu moves the content aside so the menu shows beside the
// content's remaining strip (the behind offset); showing the content moves it back and hides the
// menu. It moves at once, without animation or dragging, and offers a left menu only.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // The menu is as wide as the screen less this offset, the strip of content left in view.
    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) behind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
        behind.requestLayout();
    }

    // Only the left menu exists, the content moves without dragging, fading, parallax or
    // shadow, so these settings change nothing.
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        menuShowing = true;
        place();
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        place();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public boolean isSecondaryMenuShowing() {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    private void place() {
        behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
        above.setTranslationX(menuShowing ? behind.getWidth() : 0);
    }
}
