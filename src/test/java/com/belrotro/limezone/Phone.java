package com.belrotro.limezone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrotro.limezone.models.Constants;
import com.belrotro.limezone.utils.ApiUtils;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** The phone around the app in tests: the stub servers, Wi-Fi, permissions and the main looper. */
final class Phone {
    static final String NUMBER = "23276123456";
    private static StubServer server;
    private static int port;

    /** The stub server, emptied, with the app pointed at it; started again on its port if stopped. */
    static StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(port, new File("src/main/res/values/strings.xml"));
            port = server.port();
            server.setAppProperties();
        }
        server.reset();
        return server;
    }

    static void stopServer() {
        server.stop();
        server = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Connects Wi-Fi to the network named, grants the app's permissions, and starts the server. */
    static StubServer onWifi(String ssid) throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        return server();
    }

    static StubServer onBelrotro() throws Exception {
        return onWifi("Belrotro");
    }

    /** A user the portal knows, registered as RegisterActivity would. */
    static void registered(String password) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("phone", NUMBER);
        user.addProperty("password", password);
        server.users.put(NUMBER, user);
    }

    /** A registered user with a hotspot session, opened through the app's own login service. */
    static void loggedIn() throws Exception {
        registered("secret1");
        ApiUtils.getLoginService().createLogin(Constants.URL_HOTSPOT + Constants.LOGIN, NUMBER, "secret1").execute();
    }

    /** Runs the main looper until done holds, while the network calls come back. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main looper for a while, for replies that are not to change what it shows. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets time pass on the main looper: timers and delayed posts run. */
    static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** A tap, a while after the last one (the login button ignores taps within a second). */
    static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** The alert dialog on screen, or null. */
    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started() {
        return shadowOf(app()).peekNextStartedActivity();
    }

    static boolean started(Class<?> activity) {
        Intent intent = started();
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(activity.getName());
    }
}
