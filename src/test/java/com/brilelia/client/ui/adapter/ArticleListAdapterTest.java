/*
 * Checks how ArticleListAdapter binds home rows when the list reuses views. Two articles are
 * stored through ArticleListDataHelper, loaded through its cursor loader and swapped into the
 * adapter. getView then binds position 0 into a new view and position 1 into that same view. The
 * test passes only if the second bind shows its own category and its own day header, whatever the
 * first row left set.
 */
package com.brilelia.client.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brilelia.client.R;
import com.brilelia.client.dao.ArticleListDataHelper;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.view.PullLayoutListView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleListAdapterTest {

    /**
     * Builds an entry whose id doubles as its title, published at local noon on the given date;
     * month takes a zero-based Calendar constant.
     */
    private static ArticleListEntry article(String id, int year, int month, int day, String category) {
        Calendar noon = Calendar.getInstance();
        // set leaves the milliseconds from getInstance; the division by 1000 below drops them,
        // giving whole seconds.
        noon.set(year, month, day, 12, 0, 0);
        ArticleListEntry e = new ArticleListEntry();
        e.setArticleid(id);
        e.setTitle(id);
        e.setCategory(category);
        e.setPublished(noon.getTimeInMillis() / 1000);
        return e;
    }

    /** Home rows, newest first: early January, then late December of the year before. */
    @Test
    public void aRowFromLastYearStartsItsOwnDayAndAReusedRowShowsItsCategory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullLayoutListView list = new PullLayoutListView(activity, null);
        ArticleListDataHelper home = new ArticleListDataHelper(activity, "adapter");
        home.bulkInsert(List.of(article("jan5", 2015, Calendar.JANUARY, 5, ""),
                article("dec28", 2014, Calendar.DECEMBER, 28, "应用")));
        ArticleListAdapter adapter = new ArticleListAdapter(activity, list, 1);
        adapter.swapCursor(home.getCursorLoader().loadInBackground());

        // The first row's category is empty, so its category view is expected to be hidden.
        View row = adapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.common_listitem_category).getVisibility());
        // The row's category view arrives hidden from position 0, so the adapter must set it
        // visible again rather than only hide it.
        row = adapter.getView(1, row, list); // the first row's view, reused as the list scrolls
        assertEquals("category shown", View.VISIBLE, row.findViewById(R.id.common_listitem_category).getVisibility());
        TextView day = row.findViewById(R.id.common_listitem_time_tex);
        assertEquals("a new day's header", View.VISIBLE, day.getVisibility());
        // The header text is month and day only, with no year.
        assertEquals("12月28日", day.getText().toString());
    }
}
