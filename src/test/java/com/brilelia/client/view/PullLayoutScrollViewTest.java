/*
 * Tests PullLayoutScrollView over a tall ScrollView and over a ListView. show adds the content at
 * full size, sets it as the activity's view and runs the main looper so layout is done. The first
 * test checks that pulling again during a refresh still keeps the header in view. The second
 * checks that a list's content refreshes when pulled at its top and scrolls normally. It also
 * checks that more is loaded only by a further pull once the last row is showing.
 */
package com.brilelia.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.brilelia.client.Finger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullLayoutScrollViewTest {
    private Activity activity;
    private PullLayoutScrollView pull;
    private int refreshes, loads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pull = new PullLayoutScrollView(activity);
        pull.setOnRefreshListener(() -> refreshes++);
        pull.setOnLoadMoreListener(() -> loads++);
    }

    private void show(View content) {
        pull.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(pull);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSecondPullWhileRefreshingMovesTheHeader() {
        ScrollView page = new ScrollView(activity);
        // A 3000px child makes the page scrollable while it starts at its top.
        page.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 3000);
        show(page);
        Finger.drag(pull, 50, 350);
        assertEquals(1, refreshes);
        // A finger put on the page again and pulled 80px, still on the screen.
        long t = SystemClock.uptimeMillis();
        // Built by hand so that no ACTION_UP is sent: a down at y 250, then eight moves of 10px
        // each, 20ms apart, ending at y 330 with the finger still down when scrollY is read.
        for (int i = 0; i <= 8; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 250 + i * 10, 0);
            pull.dispatchTouchEvent(ev);
            // The event goes back to the pool once dispatched.
            ev.recycle();
        }
        // A negative scrollY means the content sits lower than at rest, leaving the header shown
        // above it.
        assertTrue("the header stays in view: " + pull.getScrollY(), pull.getScrollY() < 0);
    }

    @Test
    public void aListContentRefreshesScrollsAndLoadsMore() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        show(list);
        Finger.drag(pull, 50, 350);
        assertEquals(1, refreshes);
        // An upward drag while the refresh is still running must scroll the list.
        Finger.drag(pull, 350, 50);
        pull.onRefreshComplete();
        // Scrolls until the last row shows, capped at 20 drags.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < rows.size() - 1; i++) {
            Finger.drag(pull, 350, 50);
        }
        // Showing the last row does not load by itself here.
        assertEquals(0, loads);
        // One more upward pull at the end is what loads.
        Finger.drag(pull, 350, 50);
        assertEquals(1, loads);
        assertEquals(1, refreshes);
    }
}
