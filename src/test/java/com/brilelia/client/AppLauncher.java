/*
 * Drives the app as a phone would: it starts the stub server, then launches SplashActivity twice
 * and follows each chain of screens the activities open themselves. Each screen is built through
 * its full setup lifecycle, the main looper runs until that screen has started another activity
 * (or 4 s pass) and then 2 s more, and the visible texts are printed. The intent the screen
 * started becomes the next screen.
 */
package com.brilelia.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.brilelia.client.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the phone here. Starts the server replacement, launches SplashActivity
 * as the launcher does, follows the screens the app itself opens and prints what each one shows.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The first launch, then the user launching the app again.
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("##### launch " + launch);
            Intent next = new Intent(app, SplashActivity.class);
            // At most three screens per launch; a screen that started nothing leaves next null and
            // ends the chain early.
            for (int screen = 0; screen < 3 && next != null; screen++) {
                Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                // Peeks rather than takes, so the intent is still queued for
                // getNextStartedActivity below; a timeout is not an error.
                Idle.until(() -> shadowOf(app).peekNextStartedActivity() != null, 4000);
                Idle.settle(2000);
                print(activity);
                next = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents work here: the component's class name is loaded as the
            // activity class.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            // An empty field prints its hint instead; the hint may be null, hence the null check
            // below.
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
