/*
 * Drives the e-mail login, Weibo login and registration screens in Robolectric against the stub
 * server, which is started once for the class. Each test types into the fields and clicks the
 * button. It then idles the main looper until a toast text appears or the screen finishes, and
 * checks the session saved in the "loginstaus" preferences and that MainActivity was started.
 * Registration also walks the avatar flow: choosing the gallery in the dialog, the pick result,
 * then the crop result. threadsEnd keeps a test from finishing while a screen's request threads
 * still run.
 */
package com.brilelia.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brilelia.client.Idle;
import com.brilelia.client.R;
import com.brilelia.client.StubServer;
import com.brilelia.client.ui.activity.MainActivity;
import com.brilelia.client.ui.activity.RegisterActivity;
import com.brilelia.client.ui.activity.UserLoginActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** E-mail login, Weibo login and registration, driven on their screens against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name is the one the app writes its session to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginstaus", 0);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void assertOpenedMain(Activity a) {
        // Waits up to 10 s for the screen to close itself. It then takes the next started intent
        // from the queue, which must name MainActivity.
        assertTrue(Idle.until(a::isFinishing, 10000));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Idles until no thread runs code of screen c any more: its request threads have ended. */
    static boolean threadsEnd(Class<?> c) {
        // Scans every live thread's stack: any frame whose class name starts with the screen's
        // class name plus "$" (its inner, anonymous or lambda classes) counts as still running.
        return Idle.until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(c.getName() + "$")), 10000);
    }

    /** Taps the avatar, picks an image in the gallery and returns the crop request the app then starts. */
    private static Intent pickToCrop(RegisterActivity a) {
        a.findViewById(R.id.register_select_edit_picture).performClick();
        // The source picker is the latest dialog; its second button is the gallery choice.
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_builder_buttons);
        buttons.getChildAt(1).performClick(); // 相册
        ShadowActivity sa = shadowOf(a);
        // Takes the for-result intent off the queue, so the next call below sees the crop request.
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Delivered to the screen's onActivityResult with the picked image's URI, which makes the
        // app start the crop on that same URI.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        return crop;
    }

    @Test
    public void emailLoginShowsServerMessageOnWrongPasswordThenStoresSessionAndOpensMain() {
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        type(a, R.id.edit_account_login, "reader@app.example");
        type(a, R.id.edit_password_login, "secret12");
        a.findViewById(R.id.btn_login_layout).performClick();
        // The password lacks its last digit, so the server refuses; no token is stored and the
        // screen stays open.
        assertTrue(Idle.until(() -> "登录失败，邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(prefs().getString("userToken", null));
        assertFalse(a.isFinishing());

        Idle.settle(1100);
        type(a, R.id.edit_password_login, "secret123");
        a.findViewById(R.id.btn_login_layout).performClick();
        assertOpenedMain(a);
        SharedPreferences sp = prefs();
        // The id, name and avatar are the server's data for this e-mail account.
        assertEquals("1", sp.getString("userId", null));
        assertEquals("Reader", sp.getString("screen_name", null));
        assertEquals("http://app.example/images/avatar_1.png", sp.getString("headSrc", null));
        // The default "df" is returned only when no token was stored, so this asserts that some
        // token is saved.
        assertNotEquals("df", sp.getString("userToken", "df"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Lets the login request threads end before the next test starts.
        assertTrue(threadsEnd(UserLoginActivity.class));
    }

    @Test
    public void weiboLoginPostsTheSignInToTheServerAndStoresItsSession() {
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        a.findViewById(R.id.btn_weibo_login).performClick();
        assertOpenedMain(a);
        SharedPreferences sp = prefs();
        // the Weibo token comes back from the server's user_oauth list
        assertEquals("weibo-local-token", sp.getString("sinaToken", null));
        assertEquals("http://app.example/images/weibo_avatar.png", sp.getString("headSrc", null));
        assertNotEquals("df", sp.getString("userToken", "df"));
        // A Weibo login also gets a numeric user id from the server.
        assertTrue(sp.getString("userId", "").matches("\\d+"));
        assertTrue(threadsEnd(UserLoginActivity.class));
    }

    @Test
    public void registerSendsThePickedAndCroppedAvatarAndStoresTheSession() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Intent crop = pickToCrop(a);
        // A 150 x 150 bitmap returned in the "data" extra stands for the cropped avatar.
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The nanoTime suffix makes the nickname and e-mail new on every run, so the server never
        // answers that the e-mail is already registered.
        String nick = "N" + System.nanoTime();
        type(a, R.id.register_nickname, nick);
        type(a, R.id.register_mail, nick + "@app.example");
        type(a, R.id.register_password, "pass1234");
        a.findViewById(R.id.btn_register).performClick();
        assertOpenedMain(a);
        SharedPreferences sp = prefs();
        assertEquals(nick, sp.getString("screen_name", null));
        assertNotEquals("df", sp.getString("userToken", "df"));
        String avatar = sp.getString("headSrc", null);
        // The server names the stored avatar after the new user's id.
        assertEquals("http://app.example/images/avatar_" + sp.getString("userId", null) + ".png", avatar);
        byte[] png;
        try (InputStream in = new URL(avatar).openStream()) {
            png = in.readAllBytes();
        }
        // the server keeps the PNG the app sent: 150 px wide as cropped
        assertEquals(150, ((png[16] & 0xff) << 24) | ((png[17] & 0xff) << 16) | ((png[18] & 0xff) << 8) | (png[19] & 0xff));
    }

    @Test
    public void registerWithTakenEmailShowsServerMessageAndLookAroundOpensMain() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // a crop app that returns no bitmap leaves the default avatar
        shadowOf(a).receiveResult(pickToCrop(a), Activity.RESULT_OK, new Intent().putExtra("outputX", 150));
        type(a, R.id.register_nickname, "Again");
        type(a, R.id.register_mail, "reader@app.example");
        type(a, R.id.register_password, "pass1234");
        a.findViewById(R.id.btn_register).performClick(); // default avatar
        // This e-mail belongs to an existing account, so registration fails with the server's
        // message and stores no session.
        assertTrue(Idle.until(() -> "该邮箱已注册".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(prefs().getString("userToken", null));
        assertFalse(a.isFinishing());
        // The failed request's threads must end before the next tap.
        assertTrue(threadsEnd(RegisterActivity.class));

        // The look-around button opens the main screen without any session.
        a.findViewById(R.id.btn_register_look_layout).performClick();
        assertOpenedMain(a);
    }
}
