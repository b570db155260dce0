/*
 * Runs the app's launcher screen once under Robolectric and prints what that screen shows. It
 * first starts the stub server and points the app at it, then reads the launcher activity from the
 * manifest's launch intent. It builds that activity through its full setup and drains the main
 * looper once. Finally it walks the content view and prints each visible text, the title and the
 * latest toast.
 */
package com.belrotro.limezone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.StubServer;

/**
 * Starts the app on Robolectric, the phone's stand-in, against the stub server: opens the
 * manifest's launcher activity and prints what its screen shows. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 is passed here, the same value Phone starts with before it learns the port from
        // server.port().
        StubServer server = new StubServer(0, new File("src/main/res/values/strings.xml"));
        server.setAppProperties();
        String name = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(name);
        // The launch intent names the activity only as a class name, so the class is loaded by
        // name. It is then narrowed to Activity so it can be given to buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // A single idle runs only what is already queued on the main looper. A network reply that
        // arrives later is not shown in the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        print(activity.findViewById(android.R.id.content));
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    /**
     * Walks the view tree depth first, in child order. Groups print nothing themselves. Only each
     * text view's own visibility is checked, not its parents'. An empty field prints its hint in
     * brackets. A checkbox gets an "[x] " or "[ ] " prefix, so a ticked one with text Remember
     * prints as "CheckBox: [x] Remember" when its runtime class is CheckBox.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            String box = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(view.getClass().getSimpleName() + ": " + box + shown);
        }
    }
}
