/*
 * Drives PullLayoutListView with Finger.drag from one y to another over 40 rows, counting refresh
 * and load callbacks. setUp turns on refresh, load more and auto load, puts the list in an
 * activity and runs the main looper so layout is done before any drag. One test checks that a long
 * pull down refreshes once until onRefreshComplete, and not after refresh is turned off. The other
 * checks that reaching the last row loads once until onLoadMoreComplete, and not after auto load
 * is turned off.
 */
package com.brilelia.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilelia.client.Finger;
import com.brilelia.client.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullLayoutListViewTest {
    private Activity activity;
    private PullLayoutListView list;
    /**
     * Incremented by the listener lambdas; JUnit makes a new instance per test, so each test
     * starts at zero.
     */
    private int refreshes, loads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new PullLayoutListView(activity, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setOnRefreshListener(() -> refreshes++);
        list.setOnLoadListener(() -> loads++);
        list.setCanRefresh(true);
        list.setCanLoadMore(true);
        list.setAutoLoadMore(true);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes child 0 to be the header LoadingLayout, with its label as first child; the casts throw
     * otherwise.
     */
    private String headerLabel() {
        return ((TextView) ((LoadingLayout) list.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void pullDownPastThresholdRefreshesOnceWhileAllowed() {
        assertEquals("the header is hidden at rest", 0, list.getChildAt(0).getHeight());
        // A 20px pull, from y 50 to 70, is too short to refresh; the 300px pull below is long
        // enough.
        Finger.drag(list, 50, 70);
        assertEquals("a short pull does not refresh", 0, refreshes);
        Finger.drag(list, 50, 350);
        assertEquals(1, refreshes);
        assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_down_label), headerLabel());
        Finger.drag(list, 50, 350);
        assertEquals("no second refresh while one runs", 1, refreshes);
        // onRefreshComplete must reset the label and allow the next pull to refresh.
        list.onRefreshComplete();
        assertEquals(activity.getString(R.string.pull_to_refresh_pull_down_label), headerLabel());
        Finger.drag(list, 50, 350);
        assertEquals(2, refreshes);
        list.onRefreshComplete();
        list.setCanRefresh(false);
        Finger.drag(list, 50, 350);
        assertEquals(2, refreshes);
    }

    @Test
    public void reachingTheLastRowLoadsMoreOnceUntilComplete() {
        // A 200px upward drag scrolls partway without reaching the end, so nothing loads yet.
        Finger.drag(list, 300, 100);
        assertTrue(list.getLastVisiblePosition() < list.getCount() - 2);
        assertEquals(0, loads);
        // Drags until the last row shows, capped at 20 so a list that never reaches the end fails
        // instead of looping.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            Finger.drag(list, 300, 100);
        }
        // Several drags may touch the end, but only one load is expected.
        assertEquals(1, loads);
        Finger.drag(list, 300, 100);
        assertEquals("no second load while one runs", 1, loads);
        list.onLoadMoreComplete();
        Finger.drag(list, 300, 100);
        assertEquals(2, loads);
        list.onLoadMoreComplete();
        list.setAutoLoadMore(false);
        Finger.drag(list, 300, 100);
        assertEquals(2, loads);
        // Upward drags never count as a refresh.
        assertEquals(0, refreshes);
    }
}
