/*
 * Tests the splash screen and the first-run guide under Robolectric, against a stub server started
 * once for the class. Each splash test seeds the currentItem prefs, and sometimes cached data,
 * then builds SplashActivity. It checks whether the default view or the stored banner shows, and
 * waits for the screen the splash starts. The stored serviceCode, compared with 84, decides
 * whether cached rows and files are wiped. showGuide decides between the guide and the main
 * screen. The last two tests follow the guide to login, whose later button reads showGuide from
 * loginstaus.
 */
package com.brilelia.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.brilelia.client.Idle;
import com.brilelia.client.R;
import com.brilelia.client.StubServer;
import com.brilelia.client.dao.DataProvider;
import com.brilelia.client.ui.activity.ExploreActivity;
import com.brilelia.client.ui.activity.MainActivity;
import com.brilelia.client.ui.activity.SplashActivity;
import com.brilelia.client.ui.activity.UserLoginActivity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
    /**
     * URL the tests store under splash and expect back as the banner view's tag.
     */
    private static final String BOOT = "http://app.example/images/splash_boot.png";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is private. Robolectric gives each test a fresh application, so these prefs start
     * empty unless a test writes them first.
     */
    private final SharedPreferences sp = app.getSharedPreferences("currentItem", 0);

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private SplashActivity splash() {
        // setup() takes the activity through create, start, resume and visible, so its onCreate
        // work has run before any view is read.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Waits out the 2 s fade and returns the screen the splash opened. */
    private String opened() {
        // The 6 s limit leaves room beyond the 2 s fade; peek leaves the intent queued so the next
        // line can take it.
        assertTrue(Idle.until(() -> shadowOf(app).peekNextStartedActivity() != null, 6000));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * One cached list row plus one file in the files directory, so a wipe shows as both going;
     * createNewFile returning true proves the file was new.
     */
    private File seedData() throws Exception {
        ContentValues row = new ContentValues();
        row.put("id", "1");
        row.put("category", "Home");
        app.getContentResolver().insert(DataProvider.LIST_CONTENT_URI, row);
        File file = new File(app.getFilesDir(), "old.txt");
        assertTrue(file.createNewFile());
        return file;
    }

    private int cachedRows() {
        // Null projection and selection count every row the provider returns; the cursor is closed
        // on exit.
        try (Cursor c = app.getContentResolver().query(DataProvider.LIST_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void firstLaunchShowsDefaultFetchesBootAdAndOpensGuide() {
        // Empty prefs mean a first launch with no stored banner, so the default view shows and the
        // banner stays gone.
        SplashActivity a = splash();
        assertEquals(View.VISIBLE, a.findViewById(R.id.splash_df).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_splash_banner).getVisibility());
        assertEquals(ExploreActivity.class.getName(), opened());
        // The boot-ad fetch ends on its own time, so the test waits for splash_bg before reading
        // the fetched values.
        assertTrue(Idle.until(() -> sp.contains("splash_bg"), 5000));
        assertEquals(BOOT, sp.getString("splash", null));
        assertEquals("#336699", sp.getString("splash_bg", null));
        assertEquals(84, sp.getInt("serviceCode", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void upgradeShowsStoredBannerWipesDataAndOpensMain() throws Exception {
        // Banner and colour stored, serviceCode 83 below the current 84, and showGuide "2" to skip
        // the guide.
        sp.edit().putString("splash", BOOT).putString("splash_bg", "#336699").putInt("serviceCode", 83)
                .putString("showGuide", "2").commit();
        File old = seedData();
        SplashActivity a = splash();
        View banner = a.findViewById(R.id.iv_splash_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(BOOT, banner.getTag());
        // 0xFF336699 is "#336699" with full alpha, set as the banner's background.
        assertEquals(0xFF336699, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(View.GONE, a.findViewById(R.id.splash_df).getVisibility());
        assertEquals(MainActivity.class.getName(), opened());
        assertEquals(84, sp.getInt("serviceCode", 0));
        // Because 83 differs from 84, the seeded file and the single cached row are both gone.
        assertFalse(old.exists());
        assertEquals(0, cachedRows());
    }

    /** A banner stored without its colour is not shown; the same version wipes nothing. */
    @Test
    public void halfStoredBannerShowsDefaultAndSameVersionKeepsData() throws Exception {
        // splash_bg is left out, so the banner is not shown; the fetch adds it later, which the
        // wait below relies on.
        sp.edit().putString("splash", BOOT).putInt("serviceCode", 84).putString("showGuide", "2").commit();
        File kept = seedData();
        SplashActivity a = splash();
        assertEquals(View.VISIBLE, a.findViewById(R.id.splash_df).getVisibility());
        assertEquals(MainActivity.class.getName(), opened());
        assertTrue(Idle.until(() -> sp.contains("splash_bg"), 5000));
        // serviceCode already 84, so the file and the one row survive.
        assertTrue(kept.exists());
        assertEquals(1, cachedRows());
    }

    /** A stored colour the parser does not take ("#369") leaves the banner uncoloured; the launch goes on. */
    @Test
    public void storedBannerWithUnreadableColourStillLaunches() {
        sp.edit().putString("splash", BOOT).putString("splash_bg", "#369").putInt("serviceCode", 84)
                .putString("showGuide", "2").commit();
        SplashActivity a = splash();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_splash_banner).getVisibility());
        assertEquals(MainActivity.class.getName(), opened());
    }

    @Test
    public void guideLeadsToLoginWhoseLaterButtonOpensMain() {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        explore.findViewById(R.id.explore_start).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        login.findViewById(R.id.btn_look_login).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The later button writes showGuide "3", the value the next test starts from.
        assertEquals("3", app.getSharedPreferences("loginstaus", 0).getString("showGuide", null));
        assertTrue(login.isFinishing());
    }

    /** Once past the guide, the same button only closes the login screen. */
    @Test
    public void laterButtonAfterTheGuideOnlyCloses() {
        // With "3" the guide counts as done, so the later button has no screen to open.
        app.getSharedPreferences("loginstaus", 0).edit().putString("showGuide", "3").commit();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_look_login).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(login.isFinishing());
    }
}
