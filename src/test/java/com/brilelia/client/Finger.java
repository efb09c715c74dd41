package com.brilelia.client;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A user's finger on a view. */
public final class Finger {
    private Finger() {
    }

    /** Put down on v at fromY, moved in ten steps to toY, held still, and lifted; then the looper runs. */
    public static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + (i > 10 ? 600 : i * 20), action, 100,
                    fromY + (toY - fromY) * Math.min(i, 10) / 10, 0);
            v.dispatchTouchEvent(ev);
            ev.recycle();
        }
        Idle.settle(100);
    }
}
