/*
 * Drives a full start the way a home screen does. The class named by the launch intent is loaded
 * by name, built through Robolectric and given main-looper time until the dashboard's notebooks
 * button exists. The run test then prints each non-empty text in the visible view tree, indented
 * by depth.
 */
package com.gallevia.mobilenoter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, under Robolectric: the activity that the manifest names as
 * MAIN/LAUNCHER, the splash and the database setup, then prints what the dashboard shows.
 * Run with {@code mvn -q test -Dtest=LaunchApp}; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /** The launcher's intent, resolved from the manifest. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the launcher activity and lets the splash and the database setup finish. */
    @SuppressWarnings("unchecked")
    public static Activity start() throws Exception {
        Intent intent = launcherIntent();
        // The intent names its activity only by class name, so the class is loaded by reflection;
        // the unchecked cast takes it to be an Activity.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Up to 100 rounds, each sleeping 50 ms of real time and advancing the main looper by 100
        // ms: at most about 5 s real and 10 s of looper time. The activity is returned even if the
        // button never appears.
        for (int i = 0; i < 100 && activity.findViewById(R.id.screen_dashboard_button_notebooks) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    @Test
    public void run() throws Exception {
        Activity activity = start();
        System.out.println("Started " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button, is printed here.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Two more spaces per level show the nesting.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
