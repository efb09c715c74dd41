package com.brilelia.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilelia.client.R;

/**
 * First-run guide, opened once by SplashActivity. It leads on to UserLoginActivity, whose "later"
 * button then opens MainActivity.
 */
public class ExploreActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        // Nothing lies behind the guide, so the edge swipe is off.
        getSwipeBackLayout().setEdgeTrackingEnabled(0);
        findViewById(R.id.explore_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
