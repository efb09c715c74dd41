// Stand-in for the SwipeBack library's SwipeBackLayout: it wraps an activity's content, and a
// swipe that starts at an enabled edge (the left one, as by default) and travels a third of the
// width finishes the activity. setEdgeTrackingEnabled(0) turns the swipe off.
package com.swipeback;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private final Activity activity;
    private final int edgeSize;
    private final int touchSlop;
    private int edgeFlags = EDGE_LEFT;
    private boolean tracking;
    private float downX;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracking = (edgeFlags & EDGE_LEFT) != 0 && ev.getX() < edgeSize;
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return tracking && ev.getX() - downX > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking) {
            return super.onTouchEvent(ev);
        }
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                getChildAt(0).setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3) {
                    activity.finish();
                } else {
                    getChildAt(0).setTranslationX(0);
                }
                break;
        }
        return true;
    }
}
