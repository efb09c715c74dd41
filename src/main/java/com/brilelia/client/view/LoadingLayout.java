/*
 * Shows one centred line of text that switches among three labels given by the caller. The
 * pull-to-refresh list calls pullToRefresh, releaseToRefresh, refreshing and reset as its state
 * changes, and only the label changes.
 */
package com.brilelia.client.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The header or footer of a pull-to-refresh view: one line of text that names what releasing,
 * pulling or the running refresh does. Both edges (mode) look alike.
 */
public class LoadingLayout extends LinearLayout {

    private final TextView labelView;
    private final String releaseLabel;
    private final String pullLabel;
    private final String refreshingLabel;

    public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
        super(context);
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;
        // The 50 dp height is converted to pixels for this screen (100 px at density 2.0), so the
        // line is equally tall on every density. The list measures this height to hide the view
        // behind a negative padding.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        // An sp size follows the user's font scale, unlike the fixed dp height.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // The view starts out showing the pull label, so a freshly added header already reads as a
        // pull prompt.
        reset();
    }

    public void pullToRefresh() {
        labelView.setText(pullLabel);
    }

    public void releaseToRefresh() {
        labelView.setText(releaseLabel);
    }

    public void refreshing() {
        labelView.setText(refreshingLabel);
    }

    public void reset() {
        // At rest the view shows the same label as pullToRefresh, ready for the next pull.
        labelView.setText(pullLabel);
    }
}
