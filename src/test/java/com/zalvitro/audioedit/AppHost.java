/*
 * Boots the app under Robolectric the way a launcher would and prints the visible text of each
 * screen it reaches. It starts the stub server and resolves the launcher activity from the package
 * manager. It builds that activity and clicks yes on the privacy dialog when one is showing. It
 * then waits for the next activity the launcher starts, builds that one too and prints its texts.
 */
package com.zalvitro.audioedit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Android is the host and Robolectric stands in for it. Starts the stub server, then the launcher
 * activity that the manifest names, agrees to the privacy dialog and prints what each screen it reaches shows.
 * Run: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        // Resolved from the manifest's launcher entry, so no activity class is named here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, so its views and any dialog
        // it opens exist before printing.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        // Null when no dialog was ever shown, hence the null check before use.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            print("privacy dialog", privacy.getWindow().getDecorView());
            privacy.findViewById(R.id.yes).performClick();
        }
        // waitFor idles the main looper in 50 ms steps, so a delayed start posted there can run;
        // after 30 s it fails with "timed out".
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A condition that is already true idles the main looper once, letting work the new
        // activity posted run before its texts are read.
        TestSupport.waitFor(() -> true);
        print(main.getClass().getSimpleName(), main.getWindow().getDecorView());
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A GONE or INVISIBLE view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
