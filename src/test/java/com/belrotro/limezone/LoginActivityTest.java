/*
 * Tests the login screen against the stub server. The cases cover a saved session reopening,
 * launch off the hotspot Wi-Fi, and a pending ad. They also cover a successful login and each
 * check the login button makes before and after sending its request. Phone's tap helper moves the
 * clock two seconds before each click, so every tap counts as a new press.
 */
package com.belrotro.limezone;

import static com.belrotro.limezone.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.belrotro.limezone.models.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void openingTheAppWhileLoggedInGoesToStatus() throws Exception {
        onBelrotro();
        // loggedIn opens a session through the app's own login service. The saved prefs below then
        // fill the form and tick the checkbox on launch.
        loggedIn();
        prefs().edit().putBoolean("saveLogin", true).putString("username", NUMBER).putString("password", "secret1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(NUMBER, login.etUsername.getText().toString());
        assertEquals("secret1", login.etPassword.getText().toString());
        assertTrue(login.cbSaveLogin.isChecked());
        await(() -> started(StatusActivity.class));
    }

    @Test
    public void openingTheAppOffTheWifiOrWithAPendingAd() throws Exception {
        // Off the hotspot network, launch only shows a toast and starts nothing.
        onWifi("Cafe");
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("Please connect to Belrotro Wi-Fi", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // Even while still off the hotspot network, a stored ad URL makes the login screen finish
        // at once and open the ad.
        prefs().edit().putString("adURL", Constants.URL_ZONE + 7).commit();
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
        assertTrue(started(AdsActivity.class));
    }

    @Test
    public void logInSavesTheUserAndItsHotspotThenShowsStatus() throws Exception {
        StubServer server = onBelrotro();
        registered("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etPhone, NUMBER);
        type(login, R.id.etPassword, "secret1");
        login.cbSaveLogin.setChecked(true);
        tap(login.btnLogIn);
        // Both the success dialog and the hotspot id saved from the hotspot lookup are awaited,
        // since the two replies may land in either order.
        await(() -> dialog() != null && prefs().getInt("hotspotId", 0) == StubServer.HOTSPOT_ID);
        assertEquals("You can freely surf the web now", message(dialog()));
        assertNotNull(server.tokens.get(NUMBER));
        // The password is kept only because Save login was ticked.
        assertEquals("secret1", prefs().getString("password", null));
        ok(dialog());
        assertTrue(started(StatusActivity.class));
    }

    @Test
    public void logInChecksFieldsWifiPasswordVersionAndPermissions() throws Exception {
        StubServer server = onBelrotro();
        registered("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, each gets its own error. The version check is still requested,
        // but no login request is sent.
        tap(login.btnLogIn);
        assertEquals("Phone is required", error(login, R.id.etPhone));
        assertEquals("Password is required", error(login, R.id.etPassword));
        await(() -> server.requests.contains("/portal/versioncheck.php"));
        // Settling first makes the missing login request a real absence, not a reply still on its
        // way.
        settle();
        assertFalse(server.requests.contains("/hotspot/login"));

        type(login, R.id.etPhone, NUMBER);
        type(login, R.id.etPassword, "wrong");
        tap(login.btnLogIn);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login refused: wrong phone or password", ShadowToast.getTextOfLatestToast());

        // With the login endpoint failing, a different toast is shown from the one for a refused
        // password.
        server.broken.add("/hotspot/login");
        tap(login.btnLogIn);
        await(() -> "Failed. Check your Wi-Fi and turn off your 3G mobile data".equals(ShadowToast.getTextOfLatestToast()));
        server.broken.clear();

        // Raising the lowest supported version above the app's own blocks login with an update
        // dialog.
        server.lowestSupportedVersion = Constants.VERSION + 1;
        type(login, R.id.etPassword, "secret1");
        tap(login.btnLogIn);
        await(() -> dialog() != null);
        assertEquals("Your software version is no longer supported, please update LimeZone", message(dialog()));
        dialog().dismiss();

        // Of the four taps so far, only the wrong-password tap and the broken-endpoint tap reached
        // login. The empty-field tap and the version-blocked tap did not, which gives 2.
        assertEquals(2, server.requests.stream().filter("/hotspot/login"::equals).count());

        // onWifi also empties the stub server. This switches networks without losing the activity.
        onWifi("Cafe");
        tap(login.btnLogIn);
        AlertDialog connect = dialog();
        assertEquals("Please connect to Belrotro Wi-Fi", message(connect));
        ok(connect);
        // OK on the connect dialog opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());

        // With one permission denied, the tap asks again for the whole set of four that onWifi
        // normally grants.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(login.btnLogIn);
        assertEquals(4, shadowOf(login).getLastRequestedPermission().requestedPermissions.length);
    }
}
