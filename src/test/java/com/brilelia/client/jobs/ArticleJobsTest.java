/*
 * Drives the article screens against the stub server. It covers opening an article from a push or
 * from the home list, dragging to the newer or older article, the download, comment, favourite and
 * share buttons, and failure and early-exit paths. call talks to the server directly, to set up
 * accounts or to cross-check what the screens show. logIn registers a new account through call and
 * then logs in through the login screen. push goes through ReceivePushActivity and builds
 * ArticleDetailActivity from the intent it started. next takes the next started activity intent
 * off the queue, so each started screen is consumed once.
 */
package com.brilelia.client.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.client.Finger;
import com.brilelia.client.Idle;
import com.brilelia.client.R;
import com.brilelia.client.StubServer;
import com.brilelia.client.dao.ArticleDataHelpter;
import com.brilelia.client.dao.UserFavoriteHelpter;
import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.service.AppDownloadService;
import com.brilelia.client.ui.activity.ArticleDetailActivity;
import com.brilelia.client.ui.activity.ImageGalleryActivity;
import com.brilelia.client.ui.activity.MainActivity;
import com.brilelia.client.ui.activity.ReceivePushActivity;
import com.brilelia.client.ui.activity.UserLoginActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {
    /**
     * Static so the static helpers can reach it; it is reset before each test because each test
     * gets a fresh Application.
     */
    static Application app;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The server's answer to a GET (path under /ipa/) or, with a form, a POST. */
    static String call(String path, String form) throws Exception {
        // Without a form this is a GET; with one, writing the body makes HttpURLConnection send a
        // POST. The form must already be URL-encoded.
        HttpURLConnection c = (HttpURLConnection) new URL("http://reader.example/ipa/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(UTF_8));
            }
        }
        // getInputStream throws on an HTTP error status, so a refused call fails the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    static SharedPreferences login() {
        return app.getSharedPreferences("loginstaus", 0);
    }

    /** Logs in through the login screen as a user new on the server (no favourites, no Weibo bound). */
    static void logIn() throws Exception {
        // A new e-mail on each call lets registration succeed every run and gives an account with
        // no favourites and no Weibo binding.
        String email = "u" + System.nanoTime() + "@app.example";
        call("account/register", "nickname=New&password=secret123&email=" + email);
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_account_login)).setText(email);
        ((EditText) a.findViewById(R.id.edit_password_login)).setText("secret123");
        a.findViewById(R.id.btn_login_layout).performClick();
        // Peeks so that next() below still finds the MainActivity intent.
        assertTrue(Idle.until(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    static Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens an article as a push notification does; waits until its page shows. */
    static ActivityController<ArticleDetailActivity> push(String id) {
        Intent push = new Intent(app, ReceivePushActivity.class).putExtra("PostID", id);
        Robolectric.buildActivity(ReceivePushActivity.class, push).setup();
        Intent detail = next();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // FlagKey 2 is how the forwarding screen opens an article by id; a tap in the home list
        // opens it with 1 and the list entry instead.
        assertEquals(2, detail.getIntExtra("FlagKey", 0));
        assertEquals(id, detail.getStringExtra("PostEntityID"));
        ActivityController<ArticleDetailActivity> c = Robolectric.buildActivity(ArticleDetailActivity.class, detail).setup();
        // An empty title means the article has not arrived yet.
        assertTrue(Idle.until(() -> text(c.get(), R.id.news_body_title).length() > 0, 10000));
        return c;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pushOpensServerArticleWithImagesDownloadAndCommentCount() throws Exception {
        ArticleDetailActivity a = push("101").get();
        assertEquals("Pocket Notes 2.0 keeps your notes in sync", text(a, R.id.news_body_title));
        assertEquals("Editor", text(a, R.id.post_view_author));
        assertTrue(text(a, R.id.post_view_time).startsWith("06月"));
        // The image views carry their image URLs as tags, so the test checks which image was asked
        // for without loading it.
        assertEquals("http://app.example/images/banner_101.png", a.findViewById(R.id.news_body_banner).getTag());
        assertEquals("http://app.example/images/avatar_2.png", a.findViewById(R.id.post_view_author_avatar).getTag());
        WebView web = a.findViewById(R.id.news_body_details);
        // The body HTML passed to loadDataWithBaseURL must reference the article's inline image
        // and keep its link to article 105.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("content_101_a.png") && html.contains("href=\"http://reader.example/105\""));
        a.findViewById(R.id.post_view_footer_download).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://app.example/download/pocket-notes-2.0.apk", service.getStringExtra("Key_Down_Url"));
        // The comment total is fetched from the server independently and compared with the count
        // the footer shows.
        String total = new JSONObject(call("comment?sid=101", null)).getString("total");
        assertTrue(Idle.until(() -> text(a, R.id.post_view_txt_comment_count).equals(total), 10000));
        Idle.settle(5100); // the footer ignores taps within 5 s of the last
        a.findViewById(R.id.post_view_footer_comment).performClick();
        // The comment button moves the pager to its second page.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.article_detail_pager)).getCurrentItem());

        // The page's script hands the tapped image to the interface.
        Object js = shadowOf(web).getJavascriptInterface("imagelistner");
        // The interface object's class is known only at run time, so openImage is called by
        // reflection.
        Method open = js.getClass().getDeclaredMethod("openImage", String[].class, int.class);
        open.setAccessible(true);
        String[] urls = {"http://app.example/images/content_101_a.png", "http://app.example/images/content_101_b.png"};
        // Index 1 must become the gallery's starting page.
        open.invoke(js, urls, 1);
        Intent gallery = next();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ImageGalleryActivity g = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().get();
        ViewPager pager = g.findViewById(R.id.image_gallery_pager);
        assertEquals(1, pager.getCurrentItem());
        // The pager holds both pages, found by their image URLs as tags.
        assertTrue(pager.findViewWithTag(urls[1]) != null && pager.findViewWithTag(urls[0]) != null);

        // An app offered only by its web page opens the browser.
        ArticleDetailActivity b = push("103").get();
        // The download button of article 103 becomes clickable only once its article has arrived.
        assertTrue(Idle.until(() -> b.findViewById(R.id.post_view_footer_download).isClickable(), 10000));
        b.findViewById(R.id.post_view_footer_download).performClick();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app.example/apps/rail-runner", view.getDataString());
    }

    /** The forwarding screen closes once it has opened the article, so Back does not return to it. */
    @Test
    public void pushForwardingScreenCloses() {
        Intent push = new Intent(app, ReceivePushActivity.class).putExtra("PostID", "101");
        // isFinishing is already true right after setup: the screen closed itself after starting
        // the article.
        assertTrue(Robolectric.buildActivity(ReceivePushActivity.class, push).setup().get().isFinishing());
    }

    @Test
    public void listArticleShowsAndPullsOpenTheNewerAndOlderArticle() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = m.findViewById(R.id.common_listview);
        // Waits until the home list has loaded more than four rows; rows that are not
        // ArticleListEntry are skipped in the search below, which fails if article 110 is missing.
        assertTrue(Idle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4, 10000));
        int pos = 0;
        while (!(list.getAdapter().getItem(pos) instanceof ArticleListEntry)
                || !((ArticleListEntry) list.getAdapter().getItem(pos)).getArticleid().equals("110")) {
            pos++;
        }
        list.performItemClick(null, pos, 0);
        Intent open = next();
        assertEquals(1, open.getIntExtra("FlagKey", 0));
        // Each row holds the drag's start y, end y and the expected neighbour: pulling down from
        // 100 to 700 opens the newer 111, and pushing up from 300 to -300 opens the older 109.
        // Both rounds reopen 110 with the same intent.
        for (String[] pull : new String[][] {{"100", "700", "111"}, {"300", "-300", "109"}}) {
            ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
            WebView web = a.findViewById(R.id.news_body_details);
            assertTrue(Idle.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("content_110.png"));
            assertEquals("Clipboard managers worth installing", text(a, R.id.news_body_title));
            // The first opening stored the content; the second shows it from that cache.
            assertTrue(new ArticleDataHelpter(app).query("110", "应用·Android") != null);
            Finger.drag(a.findViewById(R.id.news_body_layout), Float.parseFloat(pull[0]), Float.parseFloat(pull[1]));
            // A drag far enough closes the article and starts its neighbour.
            assertTrue(Idle.until(a::isFinishing, 5000));
            Intent neighbour = next();
            // The neighbour arrives as a parcelable list entry, with the list's category.
            assertEquals(pull[2], ((ArticleListEntry) neighbour.getParcelableExtra("PostObject")).getArticleid());
            assertEquals("Home", neighbour.getStringExtra("PostCategory"));
        }
    }

    /** With the server down, the page opened by id says so and closes its progress dialog. */
    @Test
    public void failedArticleRequestClosesTheProgressDialog() throws Exception {
        Intent open = new Intent(app, ArticleDetailActivity.class).putExtra("FlagKey", 2).putExtra("PostEntityID", "101")
                .putExtra("PostCategory", "push");
        // Closing the handle at the end of the block starts the server again for the following
        // tests.
        try (AutoCloseable down = StubServer.down()) {
            Robolectric.buildActivity(ArticleDetailActivity.class, open).setup();
            // The progress dialog must have been shown and then be dismissed, even though the
            // request failed.
            assertTrue(Idle.until(() -> {
                Dialog progress = ShadowDialog.getLatestDialog();
                return progress != null && !progress.isShowing();
            }, 10000));
            assertTrue(toast("哎呀，网络出错了！"));
        }
    }

    /** Leaving the page before its article arrives ends quietly. */
    @Test
    public void leavingBeforeTheArticleArrives() {
        Intent open = new Intent(app, ArticleDetailActivity.class).putExtra("FlagKey", 2).putExtra("PostEntityID", "101")
                .putExtra("PostCategory", "push");
        // The screen goes through its whole teardown before the article arrives; settling then
        // lets the request finish, and the test passes if nothing throws.
        Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().pause().stop().destroy();
        Idle.settle(3000);
    }

    static boolean toast(String text) {
        return Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void loggedInUserFavouritesAndUnfavouritesThenSharesAfterBindingWeibo() throws Exception {
        logIn();
        // The id the login screen stored for the new account.
        String uid = login().getString("userId", "df");
        ArticleDetailActivity a = push("101").get();
        UserFavoriteHelpter table = new UserFavoriteHelpter(app, uid);
        // Two taps on the same button: the first adds the favourite and the second removes it,
        // with the local table and the server's list checked after each.
        for (String done : new String[] {"收藏成功", "取消收藏"}) {
            Idle.settle(1100);
            a.findViewById(R.id.post_view_footer_collection).performClick();
            assertTrue(toast(done));
            boolean added = done.equals("收藏成功");
            // This query returns whether article 101 is among this user's favourites.
            assertEquals(added, table.query("101"));
            // Matches the server's JSON text, so it depends on its exact spacing.
            assertEquals(added, call("user/" + uid + "?type=article_favorite", null).contains("\"id\": 101,"));
        }
        // Each tap's thread ends once the answer is handled.
        assertTrue(Idle.until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("$FavoriteThread")), 5000));

        // No Weibo bound yet: the tap binds the stand-in account through the server.
        a.findViewById(R.id.post_view_footer_share).performClick();
        // The first toast asks to bind Weibo; binding then runs and ends with the authorisation
        // toast.
        assertEquals("请先绑定微博", ShadowToast.getTextOfLatestToast());
        assertTrue(toast("授权成功"));
        assertEquals("weibo-local-token", login().getString("sinaToken", "df"));
        // The Weibo token and uid come from the server's binding.
        assertEquals("2001", login().getString("sinaUid", "df"));
        Idle.settle(5100); // the footer ignores taps within 5 s of the last
        a.findViewById(R.id.post_view_footer_share).performClick();
        // The share text is read from the activity's static controller: it holds the bracketed
        // title and the article's link.
        String shared = ArticleDetailActivity.mController.getSharedContent();
        assertTrue(shared, shared.contains("【Pocket Notes 2.0 keeps your notes in sync】") && shared.contains("http://reader.example/101"));
    }

    @Test
    public void loggedOutFavouriteAndShareAskForLogin() {
        // No login is stored in this test's fresh application.
        ArticleDetailActivity a = push("102").get();
        for (int id : new int[] {R.id.post_view_footer_collection, R.id.post_view_footer_share}) {
            a.findViewById(id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            // Each of the two buttons toasts the login request and starts the login screen.
            assertEquals(UserLoginActivity.class.getName(), next().getComponent().getClassName());
        }
    }
}
