/*
 * Tests the search screen reached from the home screen's search button, against the stub server.
 * open() builds MainActivity, taps search and builds SearchResultsActivity from the intent it
 * started. search() types a keyword and fires the search editor action, and showsFirst waits for
 * the first row after the list headers to carry a given title. The tests cover keyword and
 * suggestion searches and opening a result. They also cover empty and no-result searches, a
 * hardware Enter and searches that fail or run offline.
 */
package com.brilelia.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.brilelia.client.Idle;
import com.brilelia.client.R;
import com.brilelia.client.StubServer;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.model.SearchAutoEntry;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.ui.activity.MainActivity;
import com.brilelia.client.ui.activity.SearchResultsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search from the home screen's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private SearchResultsActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.actionbar_btn_search).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Built from the started intent, so any extras MainActivity adds reach the search screen.
        return Robolectric.buildActivity(SearchResultsActivity.class, next).setup().get();
    }

    private static EditText field(SearchResultsActivity a) {
        return a.findViewById(R.id.et_searchtext_search);
    }

    private static ListView list(SearchResultsActivity a, int id) {
        return a.findViewById(id);
    }

    /** Types the keyword and presses the IME's search key. */
    private static void search(SearchResultsActivity a, String keyword) {
        field(a).setText(keyword);
        // Calls the field's editor-action handling directly, the same path the IME search key
        // takes.
        field(a).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits until the results list shows the title first. */
    private static void showsFirst(SearchResultsActivity a, String title) {
        ListView results = list(a, R.id.search_result_listview);
        // Data rows follow the headers, so the first article sits at the header count.
        int first = results.getHeaderViewsCount();
        // The count must exceed headers plus footers, so an adapter with only those rows never
        // passes; the title check then reads the first data row.
        assertTrue(Idle.until(() -> results.getAdapter().getCount() > first + results.getFooterViewsCount()
                && title.equals(((ArticleListEntry) results.getAdapter().getItem(first)).getTitle()), 10000));
    }

    @Test
    public void searchesByKeyAndBySuggestionFilteredAsTypedThenOpensTheArticle() {
        SearchResultsActivity a = open();
        search(a, "battery");
        showsFirst(a, "Battery savers tested: which ones work");
        search(a, "maps");
        showsFirst(a, "Offline maps that fit in your pocket");
        // The suggestion list is hidden once a search has shown results.
        assertEquals(View.GONE, list(a, R.id.auto_listview).getVisibility());

        SearchResultsActivity b = open();
        ListView auto = list(b, R.id.auto_listview);
        // Two suggestions before typing; "bat" narrows them to the single "battery" entry, so
        // filtering runs as the text changes.
        assertEquals(2, auto.getAdapter().getCount());
        field(b).setText("bat");
        assertEquals(1, auto.getAdapter().getCount());
        assertEquals("battery", ((SearchAutoEntry) auto.getAdapter().getItem(0)).getContent());
        // Tapping a suggestion runs its search: results show and the loading dialog closes.
        auto.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, list(b, R.id.search_result_listview).getVisibility());
        showsFirst(b, "Battery savers tested: which ones work");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ListView results = list(b, R.id.search_result_listview);
        // Position skips the headers as showsFirst does; the first result is article 112, passed
        // with category "search" and FlagKey 2.
        results.performItemClick(null, results.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("112", detail.getStringExtra("PostEntityID"));
        assertEquals("search", detail.getStringExtra("PostCategory"));
        assertEquals(2, detail.getIntExtra("FlagKey", 0));
    }

    @Test
    public void emptyFieldAndNoResultAreTold() {
        SearchResultsActivity a = open();
        search(a, "");
        // An empty keyword gets the "cannot be empty" toast and no search; the suggestions stay
        // visible.
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list(a, R.id.auto_listview).getVisibility());

        search(a, "zzz-nothing");
        // A keyword the stub server matches nothing for ends in the empty-result toast.
        assertTrue(Idle.until(() -> "搜索结果为空。".equals(ShadowToast.getTextOfLatestToast()), 10000));
        ListView results = list(a, R.id.search_result_listview);
        // Only header and footer rows remain, so no rows from an earlier result are left.
        assertEquals(results.getHeaderViewsCount() + results.getFooterViewsCount(), results.getAdapter().getCount());
    }

    /** A hardware Enter searches once; a failed or an offline search takes the dialog away. */
    @Test
    public void enterKeySearchesOnceAndFailedSearchesEnd() throws Exception {
        SearchResultsActivity a = open();
        // Toast count before the Enter press, so exactly one new toast can be checked.
        int toasts = ShadowToast.shownToastCount();
        field(a).setText("zzz-nothing");
        // Down and up of one Enter press; the count below proves they run one search, not two.
        field(a).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field(a).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(Idle.until(() -> "搜索结果为空。".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Extra time in which a second, late toast would appear if a second search had run.
        Idle.settle(2000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // While the server is down the search fails, the dialog must close and the network-error
        // toast show; leaving the block brings the server back.
        try (AutoCloseable down = StubServer.down()) {
            search(a, "battery");
            assertTrue(Idle.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
            assertEquals("哎呀，网络出错了！", ShadowToast.getTextOfLatestToast());
        }
        // With no active network the dialog is already closed right after the call returns.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(a, "battery");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
