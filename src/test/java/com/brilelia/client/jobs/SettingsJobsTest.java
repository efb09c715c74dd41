/*
 * Tests the settings page reached through the home screen's side menu, against the stub server. It
 * covers clearing the cache, the push and filter switches and logging out. It also covers the
 * update check and its beta offer, the about page and feedback. settings() waits for the home list
 * to fill, opens the menu, taps Settings and runs the main looper, so the page shows before a test
 * acts. Switch values are read from currentItem and login state from loginstaus. A check's end is
 * seen through its toast or dialog and through threads running UpdateManager's nested classes. The
 * beta test runs AppDownloadService on the started intent and compares its file with the server's
 * bytes.
 */
package com.brilelia.client.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.client.Idle;
import com.brilelia.client.R;
import com.brilelia.client.StubServer;
import com.brilelia.client.service.AppDownloadService;
import com.brilelia.client.ui.activity.BrowserActivity;
import com.brilelia.client.ui.activity.FeedbackActivity;
import com.brilelia.client.ui.activity.MainActivity;
import com.brilelia.client.util.FileUtil;
import com.brilelia.client.util.UpdateManager;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings page of the side menu, the update check, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Login prefs; a stored screen_name makes the page show the user and the logout row.
     */
    private final SharedPreferences login = app.getSharedPreferences("loginstaus", 0);

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Opens the home screen, then side menu -> Settings. */
    private MainActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As a user does, wait for the home screen (banner and list) before opening the menu.
        ListView home = main.findViewById(R.id.common_listview);
        // Adapter set and holding more rows than its headers and footers, so home data has
        // arrived.
        assertTrue(Idle.until(() -> home.getAdapter() != null
                && home.getCount() > home.getHeaderViewsCount() + home.getFooterViewsCount(), 10000));
        main.findViewById(R.id.actionbar_title_sliding).performClick();
        main.findViewById(R.id.sliding_layout_setting).performClick();
        // Runs the main-thread work posted by the two taps, so the page has switched before the
        // title is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 设置 is the title the Settings page sets.
        assertEquals("设置", text(main.findViewById(R.id.main_text_category)));
        return main;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static boolean toasted(String text) {
        // Polls up to 10 s, since result toasts come after background work.
        return Idle.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private Intent started(Class<?> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Also takes the intent off the queue, so a later check sees only newer starts.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void clearsTheCacheKeepsTheSwitchesAndLogsOut() throws Exception {
        File cached = new File(app.getCacheDir(), "page.bin");
        // A 2048-byte cache file, so the shown cache size is not "0.00B" before clearing.
        Files.write(cached.toPath(), new byte[2048]);
        login.edit().putString("screen_name", "Reader").putString("headSrc", "http://app.example/images/avatar_1.png").commit();
        MainActivity main = settings();
        assertNotEquals("0.00B", text(main.findViewById(R.id.setting_clear_size)));
        main.findViewById(R.id.setting_clear_layout).performClick();
        assertEquals("数据清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        // The label is refreshed from the now-empty cache.
        assertEquals("0.00B", text(main.findViewById(R.id.setting_clear_size)));

        CheckBox push = main.findViewById(R.id.setting_notify_checkbox);
        CheckBox filter = main.findViewById(R.id.setting_filter_checkbox);
        // Defaults are push on and filter off. Each click flips one, stored as the strings "false"
        // and "true" under push_swich and filter_switch.
        assertTrue(push.isChecked());
        assertFalse(filter.isChecked());
        push.performClick();
        filter.performClick();
        // Turning the switch off also disables the push agent.
        assertFalse(PushAgent.getInstance(app).isEnabled());
        SharedPreferences sp = app.getSharedPreferences("currentItem", 0);
        assertEquals("false", sp.getString("push_swich", null));
        assertEquals("true", sp.getString("filter_switch", null));

        // The next visit shows the stored switches and turns push off again; log out there.
        MainActivity again = settings();
        // A new visit reads the stored strings back into the boxes.
        assertFalse(((CheckBox) again.findViewById(R.id.setting_notify_checkbox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.setting_filter_checkbox)).isChecked());
        assertFalse(PushAgent.getInstance(app).isEnabled());
        View logout = again.findViewById(R.id.setting_logout_layout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        assertEquals("Reader", text(again.findViewById(R.id.txt_user_name)));
        // Logout clears screen_name, hides its own row and puts the login prompt in the name
        // label.
        logout.performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertNull(login.getString("screen_name", null));
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals("用户登录", text(again.findViewById(R.id.txt_user_name)));
    }

    /** The release channel holds this very version; a second tap within 5 s only asks to wait. */
    @Test
    public void updateCheckSaysLatestAndAsksToWaitOnASecondTap() {
        MainActivity main = settings();
        View update = main.findViewById(R.id.setting_update_layout);
        // The first tap toasts that the check started; the result toast follows.
        update.performClick();
        assertEquals("正在检测版本", ShadowToast.getTextOfLatestToast());
        assertTrue(toasted("已经是最新版"));
        // Within 5 s of the last check, the tap only gets the wait toast.
        update.performClick();
        assertEquals("请稍候...", ShadowToast.getTextOfLatestToast());
    }

    /** The thread that shows a check's result ends with its toast, or once its dialog is closed. */
    @Test
    public void updateCheckThreadsEndOnceTheResultIsShown() {
        // Threads alive before this test; any later thread with an UpdateManager nested-class
        // frame counts as a running check.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        MainActivity main = settings();
        main.findViewById(R.id.setting_update_layout).performClick();
        assertTrue(toasted("已经是最新版"));
        assertTrue("after the toast", checksEnded(earlier));
        Idle.settle(1000); // the logo's check keeps 1 s from the last one
        // Four taps bring up the beta dialog, as in the beta test.
        for (int i = 0; i < 4; i++) {
            main.findViewById(R.id.five_easter_eggs).performClick();
        }
        assertTrue(Idle.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_buttons);
        buttons.getChildAt(0).performClick(); // 取消
        // Closing the dialog with its first button must end the thread that showed it.
        assertTrue("after the dialog", checksEnded(earlier));
    }

    /** Whether every update-check thread started since earlier has ended. */
    private static boolean checksEnded(Set<Thread> earlier) {
        // A thread counts only if it is new since earlier and a frame's class name starts with
        // UpdateManager's name plus "$". The check polls up to 5 s for none to remain.
        return Idle.until(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> !earlier.contains(e.getKey())
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(UpdateManager.class.getName() + "$"))), 5000);
    }

    /** Two taps on the logo only hint; four offer the beta, whose download lands in FileUtil's file. */
    @Test
    public void fourTapsOfferTheBetaAndTheServiceDownloadsIt() throws Exception {
        MainActivity main = settings();
        View logo = main.findViewById(R.id.five_easter_eggs);
        // Two taps give only the hint toast; the next four open the beta dialog.
        for (int i = 0; i < 2; i++) {
            logo.performClick();
        }
        assertTrue(toasted("连续点击获取最新测试版"));
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        assertTrue(Idle.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title carries the beta version the server offered.
        assertEquals("Beta 0.0.85", text(dialog.findViewById(R.id.dialog_builder_title)));
        ViewGroup buttons = dialog.findViewById(R.id.dialog_builder_buttons);
        buttons.getChildAt(1).performClick(); // 下载

        // The download button starts a service whose intent carries the apk URL under
        // Key_Down_Url.
        Intent it = shadowOf(app).getNextStartedService();
        String url = "http://app.example/download/client-0.0.85-beta.apk";
        assertEquals(url, it.getStringExtra("Key_Down_Url"));
        // External storage is reported mounted before the service runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1; the test then waits
        // for the service to stop itself.
        AppDownloadService service = Robolectric.buildService(AppDownloadService.class, it).create().startCommand(0, 1).get();
        assertTrue(Idle.until(() -> shadowOf(service).isStoppedBySelf(), 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("下载完成"));
        // Reads the same URL directly and compares every byte with FileUtil.updateFile.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(FileUtil.updateFile.toPath()));
        }
    }

    @Test
    public void aboutOpensItsPageInTheBrowser() {
        MainActivity main = settings();
        main.findViewById(R.id.setting_about_layout).performClick();
        Intent next = started(BrowserActivity.class);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        assertEquals("关于我们", text(browser.findViewById(R.id.browser_title)));
        WebView web = browser.findViewById(R.id.browser_webview);
        // The about page's URL is loaded into the WebView, and the back button finishes the
        // browser.
        assertEquals("http://news.example/about", shadowOf(web).getLastLoadedUrl());
        browser.findViewById(R.id.browser_back).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTheWrittenOne() {
        MainActivity main = settings();
        main.findViewById(R.id.setting_feedback_layout).performClick();
        Intent next = started(FeedbackActivity.class);
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        a.findViewById(R.id.feedback_send).performClick();
        // Empty content gets a toast and starts no screen.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // nanoTime makes the text unique, so the match below can only come from this input.
        String words = "Lists load slowly " + System.nanoTime();
        ((EditText) a.findViewById(R.id.feedback_content)).setText(words);
        a.findViewById(R.id.feedback_send).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does; the inner
        // intent is the one checked.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        assertEquals(words, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(a.isFinishing());
    }
}
