/*
 * Exercises MainActivity and its fragments against the stub server: the home list and ad banner,
 * pulling down for newer and up for older articles, recovery after a failed request, the Menu and
 * Back keys, the side menu with its login header, the Android-only filter across a relaunch, and
 * the forum list. List contents are read through the CursorAdapter wrapped by the ListView's
 * header adapter, while the content provider is queried directly to check what was cached. Several
 * tests trim the cache and write a preference, then reopen a list, so its next pull has newer rows
 * to fetch.
 */
package com.brilelia.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.client.Finger;
import com.brilelia.client.Idle;
import com.brilelia.client.R;
import com.brilelia.client.StubServer;
import com.brilelia.client.dao.DataProvider;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.ui.activity.MainActivity;
import com.brilelia.client.ui.activity.SearchResultsActivity;
import com.brilelia.client.ui.activity.UserCenterActivity;
import com.brilelia.client.ui.activity.UserLoginActivity;
import com.brilelia.client.ui.fragment.CommonListFragment;
import com.brilelia.client.ui.fragment.ForumListFragment;
import com.brilelia.client.ui.fragment.HomeListFragment;
import com.brilelia.client.ui.fragment.SettingsFragment;
import com.brilelia.client.view.AdViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home screen, the side menu, the category lists and the forum list. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Title of the newest article the stub serves; the home and Apps lists show it in row 0 once
     * they are current.
     */
    private static final String NEWEST = "Battery savers tested: which ones work";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Starts the stub server once for the class; every launch and pull below talks to it.
        StubServer.start();
    }

    /** Launches the home screen and, as a user does, waits until its list shows. */
    private static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = a.findViewById(R.id.common_listview);
        // count excludes header rows, so this waits for real articles, not just the banner or the
        // pull header.
        assertTrue(Idle.until(() -> count(home) > 0, 10000));
        return a;
    }

    private static CursorAdapter rows(ListView list) {
        // The header and footer views make the list's adapter a HeaderViewListAdapter; unwrapping
        // it gives the cursor adapter, whose positions start at the first article.
        return (CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static int count(ListView list) {
        // A list with no adapter yet counts as 0, so polls that start before the first load return
        // a number instead of throwing.
        return list.getAdapter() == null ? 0 : rows(list).getCount();
    }

    private static ArticleListEntry item(ListView list, int i) {
        return (ArticleListEntry) rows(list).getItem(i);
    }

    private static void waitRows(ListView list, int n) {
        assertTrue("rows " + n, Idle.until(() -> count(list) == n, 10000));
    }

    private int dbRows(Uri uri, String category) {
        // Counts one category's cached rows straight from the provider; try-with-resources closes
        // the cursor.
        try (Cursor c = app.getContentResolver().query(uri, null, "category=?", new String[]{category}, null)) {
            return c.getCount();
        }
    }

    /** Drags until the list holds at least n rows (reaching the end may load one page more). */
    private static void pullUntil(ListView list, float y0, float y1, int n) {
        // Gives up after ten drags and stops as soon as n rows are present; reaching more than n
        // still passes.
        for (int i = 0; i < 10 && count(list) < n; i++) {
            Finger.drag(list, y0, y1);
            Idle.until(() -> count(list) >= n, 5000);
        }
        // Asserts again after the loop, so running out of drags fails with the row target in the
        // message.
        assertTrue("rows " + n, count(list) >= n);
    }

    private static boolean errorShown() {
        // True when the latest toast is the network error text that a failed list request shows.
        return "哎呀，网络出错了！".equals(ShadowToast.getTextOfLatestToast());
    }

    /** Drags with the server down until the list reports the failed request. */
    private static void pullWhileDown(ListView list, float y0, float y1) throws Exception {
        try (AutoCloseable down = StubServer.down()) {
            // Drags until the error toast appears, at most ten times, then asserts it did before
            // the server comes back.
            for (int i = 0; i < 10 && !errorShown(); i++) {
                Finger.drag(list, y0, y1);
                Idle.until(HomeJobsTest::errorShown, 2000);
            }
            assertTrue(errorShown());
        }
    }

    private Intent started(Class<?> c) {
        // Takes the next launch from the shadow's queue, so each call consumes one; a later check
        // that nothing started sees only launches after it.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void menu(MainActivity a, int id, Class<?> shown) {
        // Waits past the one-second guard against repeated taps, otherwise the click could be
        // ignored.
        Idle.settle(1100);
        a.findViewById(id).performClick();
        // The click swaps the fragment in main_content_frame; poll until it is an instance of the
        // expected class.
        assertTrue(Idle.until(() -> shown.isInstance(a.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_frame)), 5000));
    }

    @Test
    public void homeShowsGuideBannerAndFirstPageAndOpensArticles() {
        MainActivity a = main();
        View guide = a.findViewById(R.id.action_home_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        // On first launch the guide shows, and one tap hides it.
        assertEquals(View.GONE, guide.getVisibility());
        ListView list = a.findViewById(R.id.common_listview);
        waitRows(list, 5);
        assertEquals(NEWEST, item(list, 0).getTitle());
        // The first page is 5 rows, and the same 5 are cached under category Home.
        assertEquals(5, dbRows(DataProvider.LIST_CONTENT_URI, "Home"));
        AdViewPager pager = (AdViewPager) ((LinearLayout) a.findViewById(R.id.main_ad_layout)).getChildAt(0);
        assertTrue(Idle.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 5000));
        // Three banners, both in the pager and in the provider.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dbRows(DataProvider.ADDATA_CONTENT_URI, "mAdData"));

        Idle.settle(1100);
        // Position 1 is still among the header views (the banner row), so no article opens.
        list.performItemClick(null, 1, 0);
        assertNull("the banner row is no article", shadowOf(app).getNextStartedActivity());
        // Item positions count header views first: with h headers, h + 1 is article row 1, the
        // second newest, id 111.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent article = started(ArticleDetailActivity.class);
        // A list click sends FlagKey 1 with the whole entry as PostObject; the banner click below
        // sends 2 with only PostEntityID.
        assertEquals(1, article.getIntExtra("FlagKey", 0));
        assertEquals("Home", article.getStringExtra("PostCategory"));
        assertEquals("111", ((ArticleListEntry) article.getParcelableExtra("PostObject")).getArticleid());
        pager.getChildAt(0).performClick();
        Intent banner = started(ArticleDetailActivity.class);
        assertEquals(2, banner.getIntExtra("FlagKey", 0));
        assertEquals("112", banner.getStringExtra("PostEntityID"));
        a.findViewById(R.id.actionbar_btn_search).performClick();
        started(SearchResultsActivity.class);
    }

    @Test
    public void homePullDownFetchesNewerAndPullUpOlder() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitRows(first.get().findViewById(R.id.common_listview), 5);
        // The first launch fills the cache with 5 rows; destroying it lets the second launch start
        // from that cache.
        first.pause().stop().destroy();
        // The cache lags the server by its two newest articles (112, 111); 110 is the newest kept.
        app.getContentResolver().delete(DataProvider.LIST_CONTENT_URI, "id IN (?,?)", new String[]{"112", "111"});
        // Stored under homePrePublish in currentItem beside the trimmed cache; the relaunched list
        // then starts at 3 rows.
        app.getSharedPreferences("currentItem", 0).edit().putLong("homePrePublish", 1404005400L).commit();

        MainActivity a = main();
        assertEquals("the guide shows once", View.GONE, a.findViewById(R.id.action_home_guide).getVisibility());
        ListView list = a.findViewById(R.id.common_listview);
        // 3 rows: the 5 cached minus the two deleted.
        waitRows(list, 3);
        // Dragging down from y 250 to 650 fetches 112 and 111 again, back to 5 rows with NEWEST
        // first.
        pullUntil(list, 250, 650, 5);
        assertEquals(NEWEST, item(list, 0).getTitle());
        // Dragging up from 400 to 100 loads the next page, reaching 10 rows; row 9 is the oldest
        // of them.
        pullUntil(list, 400, 100, 10);
        assertEquals("Rail Runner: a puzzle game about trains", item(list, 9).getTitle());
    }

    /** A failed request ends the pull with a message; the next pull loads. */
    @Test
    public void homeLoadsMoreAfterAFailedRequest() throws Exception {
        ListView list = main().findViewById(R.id.common_listview);
        waitRows(list, 5);
        pullWhileDown(list, 400, 100);
        // The failed pull does not block later loads: the next pull up still reaches 10 rows.
        pullUntil(list, 400, 100, 10);
    }

    /** Menu opens the side menu, Back closes it, Back leaves a category for home; there one Back only warns. */
    @Test
    public void menuAndBackKeys() {
        MainActivity a = main();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(a.getSlidingMenu().isMenuShowing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.getSlidingMenu().isMenuShowing());
        // Opening a category first means the following Back returns to home rather than warning.
        menu(a, R.id.sliding_layout_apps, CommonListFragment.class);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Idle.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content_frame)
                instanceof HomeListFragment, 5000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_text_category_logo).getVisibility());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // On home the first Back only warns with a toast and the activity stays; the second Back
        // finishes it.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    /** Right after launch one Back on home already warns; keys other than Menu and Back are left to the system. */
    @Test
    public void backOnTheFirstHomeWarnsAndOtherKeysPassThrough() {
        MainActivity a = main();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // dispatchKeyEvent returns false here, so MainActivity did not consume the volume key.
        assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void sideMenuSwitchesContentAndTitleAndOffersLogin() {
        MainActivity a = main();
        TextView title = a.findViewById(R.id.main_text_category);
        // Each row holds a side menu item id, the title it should set and the fragment class it
        // should show.
        Object[][] items = {{R.id.sliding_layout_apps, "应用", CommonListFragment.class},
                {R.id.sliding_layout_games, "游戏", CommonListFragment.class},
                {R.id.sliding_layout_device, "设备", CommonListFragment.class},
                {R.id.sliding_layout_topic, "专题", CommonListFragment.class},
                {R.id.sliding_layout_headline, "活动", CommonListFragment.class},
                {R.id.sliding_layout_forum, "论坛", ForumListFragment.class},
                {R.id.sliding_layout_setting, "设置", SettingsFragment.class}};
        for (Object[] it : items) {
            menu(a, (Integer) it[0], (Class<?>) it[2]);
            assertEquals(it[1], title.getText().toString());
            assertEquals(View.VISIBLE, title.getVisibility());
        }
        // After settings, the last item, the search button is hidden; going home brings back the
        // search button and the logo in place of the title.
        assertEquals(View.GONE, a.findViewById(R.id.actionbar_btn_search).getVisibility());
        menu(a, R.id.sliding_layout_home, HomeListFragment.class);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_text_category_logo).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.actionbar_btn_search).getVisibility());
        // Logged out, the header offers login.
        Idle.settle(1100);
        a.findViewById(R.id.sliding_login).performClick();
        started(UserLoginActivity.class);
    }

    /** A login made while the home screen waits behind shows in the header when it comes back. */
    @Test
    public void headerShowsALoginMadeMeanwhile() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TextView name = c.get().findViewById(R.id.txt_user_name);
        // Logged out, the header shows the default login label.
        assertEquals("用户登录", name.getText().toString());
        // Written while the activity runs; the pause and resume make the header read the login
        // preferences again.
        app.getSharedPreferences("loginstaus", 0).edit().putString("screen_name", "Reader")
                .putString("headSrc", "http://app.example/images/avatar_1.png").commit();
        c.pause().resume();
        assertEquals("Reader", name.getText().toString());
    }

    /** Logged in, the header shows the name and opens the user centre; a second tap within 1 s is ignored. */
    @Test
    public void loggedInHeaderOpensUserCentreOnce() {
        app.getSharedPreferences("loginstaus", 0).edit().putString("screen_name", "Reader")
                .putString("headSrc", "http://app.example/images/avatar_1.png").commit();
        MainActivity a = main();
        TextView name = a.findViewById(R.id.txt_user_name);
        assertEquals("Reader", name.getText().toString());
        Idle.settle(1100);
        name.performClick();
        started(UserCenterActivity.class);
        // This second tap comes within 1 s of the first, so nothing more is started.
        a.findViewById(R.id.sliding_login).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void categoryListRefreshesLoadsMoreAndOpensArticle() {
        MainActivity a = main();
        menu(a, R.id.sliding_layout_apps, CommonListFragment.class);
        waitRows(a.findViewById(R.id.common_listview), 5);
        // The cache lags the server by its newest Apps article (112); 110 is the newest kept.
        app.getContentResolver().delete(DataProvider.LIST_CONTENT_URI, "category=? AND id=?", new String[]{"Apps", "112"});
        app.getSharedPreferences("currentItem", 0).edit().putLong("AppsPrePublish", 1404005400L).commit();
        // Switching to Games and back rebuilds the Apps list from the trimmed cache, which now has
        // 4 rows.
        menu(a, R.id.sliding_layout_games, CommonListFragment.class);
        menu(a, R.id.sliding_layout_apps, CommonListFragment.class);
        ListView list = a.findViewById(R.id.common_listview);
        waitRows(list, 4);
        // Dragging down from 100 to 500 brings 112 back to row 0 (5 rows); the drag up then adds
        // one older row.
        pullUntil(list, 100, 500, 5);
        assertEquals(NEWEST, item(list, 0).getTitle());
        pullUntil(list, 400, 100, 6);
        assertEquals("Pocket Notes 2.0 keeps your notes in sync", item(list, 5).getTitle());
        Idle.settle(600);
        // With h headers, h + 5 is article row 5, the last of six, id 101.
        list.performItemClick(null, list.getHeaderViewsCount() + 5, 0);
        Intent i = started(ArticleDetailActivity.class);
        assertEquals("Apps", i.getStringExtra("PostCategory"));
        assertEquals("101", ((ArticleListEntry) i.getParcelableExtra("PostObject")).getArticleid());
        // The load-more footer is no article.
        Idle.settle(600);
        // With 6 articles, h + 6 is one past the last, the load-more footer.
        list.performItemClick(null, list.getHeaderViewsCount() + 6, 0);
        // Nor is the pull header.
        list.performItemClick(null, 0, 0);
        // One check covers both clicks, since the queue would hold a launch from either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void categoryListLoadsMoreAfterAFailedRequest() throws Exception {
        MainActivity a = main();
        menu(a, R.id.sliding_layout_apps, CommonListFragment.class);
        ListView list = a.findViewById(R.id.common_listview);
        waitRows(list, 5);
        pullWhileDown(list, 400, 100);
        pullUntil(list, 400, 100, 6);
    }

    private static String ids(ListView list) {
        // Each id is followed by a space, so the expected strings end in a trailing space.
        String ids = "";
        for (int i = 0; i < count(list); i++) {
            ids += item(list, i).getArticleid() + " ";
        }
        return ids;
    }

    @Test
    public void androidFilterKeepsListsAndroidOnlyAfterARelaunch() {
        // On a phone the provider exists before the app starts; Robolectric makes it on first use.
        dbRows(DataProvider.LIST_CONTENT_URI, "Home");
        // filter_switch set to "true" turns on the Android-only filter before the first launch.
        app.getSharedPreferences("currentItem", 0).edit().putString("filter_switch", "true").commit();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        waitRows(first.get().findViewById(R.id.common_listview), 5);
        menu(first.get(), R.id.sliding_layout_apps, CommonListFragment.class);
        ListView list = first.get().findViewById(R.id.common_listview);
        waitRows(list, 4);
        // With the filter on, 4 Apps rows remain, in this order.
        assertEquals("112 110 105 101 ", ids(list));
        first.pause().stop().destroy();

        // A second launch has new fragments over the filtered cache: what they load further stays Android.
        MainActivity a = main();
        ListView home = a.findViewById(R.id.common_listview);
        pullUntil(home, 400, 100, 7);
        // The pulled pages keep the filter: of the ids up to 112, those missing here (111, 109,
        // 108, 107, 102) never enter the list.
        assertEquals("112 110 106 105 104 103 101 ", ids(home));
        // The Apps cache lags the server by its two newest articles; a pull fetches them without 107 (iOS).
        app.getContentResolver().delete(DataProvider.LIST_CONTENT_URI, "category=? AND id IN (?,?)", new String[]{"Apps", "112", "110"});
        // Stored under AppsPrePublish beside the trimmed Apps cache; the list reopens with 2 rows.
        app.getSharedPreferences("currentItem", 0).edit().putLong("AppsPrePublish", 1403573400L).commit();
        menu(a, R.id.sliding_layout_apps, CommonListFragment.class);
        ListView apps = a.findViewById(R.id.common_listview);
        // 2 rows: the 4 filtered rows minus the deleted 112 and 110.
        waitRows(apps, 2);
        pullUntil(apps, 100, 500, 4);
        // Lets any late row arrive before the ids are compared, so an iOS row slipping in would
        // show.
        Idle.settle(500);
        assertEquals("112 110 105 101 ", ids(apps));
    }

    @Test
    public void forumIsFetchedOnceAndShown() {
        MainActivity a = main();
        menu(a, R.id.sliding_layout_forum, ForumListFragment.class);
        ListView list = a.findViewById(R.id.forum_list_view);
        // The forum fetch yields 4 posts.
        waitRows(list, 4);
        Idle.settle(200);
        // getChildAt counts header views, so the child at h is the first post row.
        TextView first = ((ViewGroup) list.getChildAt(list.getHeaderViewsCount()))
                .findViewById(R.id.user_common_listitem_title);
        assertEquals("Tip: a launcher that groups apps by colour", first.getText().toString());
        // Opened again and pulled: the cached posts are shown, nothing is fetched twice.
        menu(a, R.id.sliding_layout_home, HomeListFragment.class);
        menu(a, R.id.sliding_layout_forum, ForumListFragment.class);
        ListView again = a.findViewById(R.id.forum_list_view);
        waitRows(again, 4);
        // A pull down on the reopened forum.
        Finger.drag(again, 100, 500);
        Idle.settle(1500);
        // The provider still holds four forum rows after the reopen and the pull.
        assertEquals(4, dbRows(DataProvider.FORUM_LIST_URI, "forum"));
    }
}
