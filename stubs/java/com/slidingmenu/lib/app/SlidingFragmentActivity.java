// Stand-in for the SlidingMenu library's SlidingFragmentActivity: a support FragmentActivity
// whose window holds a SlidingMenu, the content set with setContentView being the above view and
// the one set with setBehindContentView the menu.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
