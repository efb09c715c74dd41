/*
 * Tests the user centre's header, its comment, collection and article tabs, and editing the
 * profile it shows, against the stub server. Accounts are made through the server's account routes
 * with PostMessageUtils. Login is done by writing userId, userToken and screen_name into
 * loginstaus, the prefs the screens read. row() renders each adapter row and matches a text view,
 * so lookups ignore header offsets. tapRow clicks the match and returns the article id passed to
 * ArticleDetailActivity. Tabs are switched by clicking indicator children, index 1 for favourites
 * and 2 for articles.
 */
package com.brilelia.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.client.Finger;
import com.brilelia.client.Idle;
import com.brilelia.client.R;
import com.brilelia.client.StubServer;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.ui.activity.EditProfileActivity;
import com.brilelia.client.ui.activity.UserCenterActivity;
import com.brilelia.client.util.PostMessageUtils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The user centre's header and three tabs, and editing the profile it shows. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    /**
     * Base for the account routes; post() appends the route name and query.
     */
    private static final String ACCOUNT = "https://api.example/ipa/account/";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginstaus", 0);
    }

    private static JSONObject post(String route, String... kv) throws Exception {
        Map<String, String> form = new java.util.HashMap<>();
        // kv is read as key, value pairs.
        for (int i = 0; i < kv.length; i += 2) {
            form.put(kv[i], kv[i + 1]);
        }
        // The reply body must parse as a JSON object, or the call throws.
        return new JSONObject(PostMessageUtils.submitPostData(ACCOUNT + route + "?key=YOUR_API_KEY&client=android", form, "utf-8"));
    }

    /** A new server account, stored in the prefs as the app's login does; returns its user JSON. */
    private static JSONObject newUserLoggedIn(String nick) throws Exception {
        // Email and a fixed password derived from the nickname; the edit test logs in with the
        // same pair.
        JSONObject u = post("register", "nickname", nick, "email", nick + "@app.example", "password", "pass1234")
                .getJSONObject("user");
        // The same keys the app's login stores, so the screens treat this account as logged in.
        prefs().edit().putString("userId", u.getString("id")).putString("userToken", u.getString("session_id"))
                .putString("screen_name", nick).commit();
        return u;
    }

    /** The adapter position of the row whose view textId shows text, -1 while none does. */
    private static int row(Activity a, int listId, int textId, String text) {
        ListView list = a.findViewById(listId);
        ListAdapter ad = list == null ? null : list.getAdapter();
        // No list or no adapter yet ends the loop at once with -1, so callers can poll.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            // Each row is inflated fresh with no convertView, so rows off screen are checked too.
            TextView t = ad.getView(i, null, list).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row showing text and returns the article id the opened detail screen gets. */
    private static String tapRow(Activity a, int listId, int textId, String text) {
        // Polls up to 10 s for the row, naming the text if it never appears.
        assertTrue(text, Idle.until(() -> row(a, listId, textId, text) >= 0, 10000));
        ListView list = a.findViewById(listId);
        int i = row(a, listId, textId, text);
        // Row view, position and id are passed so the click listener gets what a real tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("FlagKey", 0));
        return detail.getStringExtra("PostEntityID");
    }

    private static void tab(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.user_center_indicator)).getChildAt(index).performClick();
    }

    private static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /** Taps the list's pull header row: it opens nothing. */
    private static void tapHeader(Activity a, int listId) {
        ((ListView) a.findViewById(listId)).performItemClick(null, 0, 0);
        // No started activity means the click at position 0 opened nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void userCentreShowsHeaderAndListsCommentsAndArticlesThatOpenDetail() {
        prefs().edit().putString("userId", "1").putString("screen_name", "Reader")
                .putString("bio", "Reads every morning.").commit();
        UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertEquals("Reader", text(a, R.id.user_center_name));
        assertEquals("Reads every morning.", text(a, R.id.user_center_bio));
        // Comment rows show 评论至 before the article title; this one leads to article 112.
        assertEquals("112", tapRow(a, R.id.user_comment_list, R.id.user_comment_title,
                "评论至 Battery savers tested: which ones work"));
        tapHeader(a, R.id.user_comment_list);
        tab(a, 2);
        assertEquals("108", tapRow(a, R.id.user_article_list, R.id.user_common_listitem_title,
                "Word Garden brings back the crossword"));
        tapHeader(a, R.id.user_article_list);
    }

    /** A refresh that fails (server down) keeps the articles shown. */
    @Test
    public void failedRefreshKeepsMyArticles() throws Exception {
        // Only userId is set; the article list loads for user 1.
        prefs().edit().putString("userId", "1").commit();
        UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        tab(a, 2);
        String word = "Word Garden brings back the crossword";
        assertTrue(Idle.until(() -> row(a, R.id.user_article_list, R.id.user_common_listitem_title, word) >= 0, 10000));
        try (AutoCloseable down = StubServer.down()) {
            // A drag on the list triggers a refresh while the server is down; the settle lets it
            // fail before the server returns.
            Finger.drag(a.findViewById(R.id.user_article_list), 100, 500);
            Idle.settle(1500);
        }
        Idle.settle(500);
        assertTrue(row(a, R.id.user_article_list, R.id.user_common_listitem_title, word) >= 0);
        // The empty layout stays hidden, so the failure did not replace the list.
        assertFalse(shown(a, R.id.df_user_article_layout));
    }

    @Test
    public void newUserCentreListsItsFavouriteAndShowsEmptyLayoutsForNoCommentsOrArticles() throws Exception {
        // nanoTime gives each run its own nickname and email.
        JSONObject u = newUserLoggedIn("F" + System.nanoTime());
        // Favourites article 105 with the new session; the test treats status 1 as success.
        assertEquals(1, post("favorite", "token", u.getString("session_id"), "object_id", "105").getInt("status"));
        UserCenterActivity a = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // A new account has no comments, so the empty layout shows in place of the list.
        assertTrue(Idle.until(() -> shown(a, R.id.df_user_comment_layout), 10000));
        assertFalse(shown(a, R.id.user_comment_list));
        tab(a, 1);
        assertEquals("105", tapRow(a, R.id.user_collection_list, R.id.user_common_listitem_title,
                "Offline maps that fit in your pocket"));
        tab(a, 2);
        assertTrue(Idle.until(() -> shown(a, R.id.df_user_article_layout), 10000));
    }

    @Test
    public void editProfileRejectsEmptyNicknameThenSavesToServerPrefsAndHeader() throws Exception {
        String nick = "E" + System.nanoTime();
        newUserLoggedIn(nick);
        ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
        centre.get().findViewById(R.id.user_actionbar_edit_layout).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), open.getComponent().getClassName());
        // Pausing and stopping the centre mirrors it going behind the edit screen; restart and
        // resume later re-read the header.
        centre.pause().stop();

        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class, open).setup().get();
        EditText name = e.findViewById(R.id.edit_profile_nickname);
        assertEquals(nick, name.getText().toString());
        // A single space counts as empty: the toast shows, the screen stays open and the stored
        // name is unchanged.
        name.setText(" ");
        e.findViewById(R.id.edit_profile_save).performClick();
        assertTrue(Idle.until(() -> "请填写昵称".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(e.isFinishing());
        assertEquals(nick, prefs().getString("screen_name", null));

        name.setText(nick + "x");
        ((EditText) e.findViewById(R.id.edit_profile_bio)).setText("Likes maps.");
        e.findViewById(R.id.edit_profile_save).performClick();
        // The screen finishes only after a successful save.
        assertTrue(Idle.until(e::isFinishing, 10000));
        assertEquals("Likes maps.", prefs().getString("bio", null));
        // Logging in again returns the server's copy of the profile, proving the save reached it.
        JSONObject metas = post("login", "email", nick + "@app.example", "password", "pass1234")
                .getJSONObject("user").getJSONObject("metas");
        assertEquals(nick + "x", metas.getString("nickname"));
        assertEquals("Likes maps.", metas.getString("bio"));
        // Back on the centre, the header shows the new name and bio from the prefs.
        centre.restart().resume();
        assertEquals(nick + "x", text(centre.get(), R.id.user_center_name));
        assertEquals("Likes maps.", text(centre.get(), R.id.user_center_bio));
    }
}
