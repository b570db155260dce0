/*
 * Robolectric tests of StatusActivity's countdown and of how it falls back to LoginActivity,
 * driven through the static helpers of Phone with onBelrotro handing back the StubServer that
 * answers the app. openCounting opens the activity and waits for its first countdown text, and
 * seconds turns that HH:MM:SS text into a number the tests can compare.
 */
package com.belrotro.limezone;

import static com.belrotro.limezone.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    /**
     * setup() takes the activity through create, start and resume, and the wait keeps callers from
     * reading twTimer before its first, still empty, text.
     */
    private static ActivityController<StatusActivity> openCounting() throws Exception {
        ActivityController<StatusActivity> status = Robolectric.buildActivity(StatusActivity.class).setup();
        await(() -> status.get().twTimer.getText().length() > 0);
        return status;
    }

    /** The seconds that an HH:MM:SS text shows. */
    private static int seconds(CharSequence shown) {
        // A text not in two-digit HH:MM:SS form fails the test with that text as its message; for
        // example "00:59:58" gives 0 * 3600 + 59 * 60 + 58 = 3598.
        assertTrue(shown.toString(), shown.toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        String[] parts = shown.toString().split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    @Test
    public void showsTheTimeLeftCountingDown() throws Exception {
        onBelrotro();
        loggedIn();
        StatusActivity status = openCounting().get();
        int left = seconds(status.twTimer.getText());
        // With SESSION_SECS at 3600 this accepts 3591 to 3601, which leaves room for the seconds
        // spent between login and the first display.
        assertTrue(left > StubServer.SESSION_SECS - 10 && left <= StubServer.SESSION_SECS + 1);
        pass(Duration.ofSeconds(60));
        // After the clock moves on 60 seconds, the shown time must be exactly 60 lower, so the
        // timer keeps ticking.
        assertEquals(left - 60, seconds(status.twTimer.getText()));
        status.onBackPressed();
        assertFalse(status.isFinishing());

        // A destroyed activity must stop counting: its last text stays the same after another 60
        // seconds.
        ActivityController<StatusActivity> closed = openCounting();
        closed.pause().stop().destroy();
        String shown = closed.get().twTimer.getText().toString();
        pass(Duration.ofSeconds(60));
        assertEquals(shown, closed.get().twTimer.getText().toString());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        StubServer server = onBelrotro();
        loggedIn();
        StatusActivity status = openCounting().get();
        status.btnLogout.performClick();
        await(() -> started(LoginActivity.class));
        assertEquals("You have just logged out", ShadowToast.getTextOfLatestToast());
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void goesBackToLoginWithoutASessionAWifiOrAServer() throws Exception {
        StubServer server = onBelrotro();
        loggedIn();
        StatusActivity status = openCounting().get();
        // With the session cleared on the server, logout still leads to login, but the toast is
        // different.
        server.sessions.clear();
        status.btnLogout.performClick();
        await(() -> started(LoginActivity.class));
        assertEquals("Let's say you have just logged out", ShadowToast.getTextOfLatestToast());

        // Clearing the started activities before each case means started() only sees the start
        // caused by that case; the first case changes nothing, and the second stops the server.
        for (Runnable cause : new Runnable[]{() -> { }, Phone::stopServer}) {
            shadowOf(app()).clearNextStartedActivities();
            cause.run();
            status = Robolectric.buildActivity(StatusActivity.class).setup().get();
            await(() -> started(LoginActivity.class));
            assertEquals("", status.twTimer.getText().toString());
        }
        // The last toast comes from the stopped-server case.
        assertEquals("Failed. Check your Wi-Fi connection", ShadowToast.getTextOfLatestToast());

        // On a different Wi-Fi the activity finishes during setup even when logged in.
        onWifi("Cafe");
        loggedIn();
        shadowOf(app()).clearNextStartedActivities();
        assertTrue(Robolectric.buildActivity(StatusActivity.class).setup().get().isFinishing());
        assertTrue(started(LoginActivity.class));
    }
}
