/*
 * Tests the ad screen against the stub server, driving time with the Phone helpers. The watch
 * helper stores a hotspot id and username, as login would. It then opens the screen and waits
 * until the ad's length has been read and a countdown started. The tests then move the looper
 * clock with pass to check when the server is told that the ad was seen. They also check the
 * dialog and the StatusActivity that follow, and what happens when the user leaves mid-ad, taps a
 * link, or meets a failing request.
 */
package com.belrotro.limezone;

import static com.belrotro.limezone.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    /** Opens the ad of the hotspot that login saved, once its length is read from the page. */
    private static ActivityController<AdsActivity> watch(int length) throws Exception {
        prefs().edit().putInt("hotspotId", StubServer.HOTSPOT_ID).putString("username", NUMBER).commit();
        ActivityController<AdsActivity> controller = Robolectric.buildActivity(AdsActivity.class).setup();
        AdsActivity ads = controller.get();
        // The countdown only exists once the page's reply has been handled. Its first appearance
        // is the sign that the ad length is known.
        await(() -> ads.countDownTimer != null);
        assertEquals(length, ads.adLenght);
        // The greedy pattern strips everything up to the last slash. What remains of the loaded
        // URL must parse to the stored hotspot id.
        assertEquals(StubServer.HOTSPOT_ID, Integer.parseInt(shadowOf(ads.webView).getLastLoadedUrl().replaceAll(".*/", "")));
        return controller;
    }

    /** Leaves the ad screen and comes back to it, which shows the ad again. */
    private static void leaveAndReturn(ActivityController<AdsActivity> controller) throws Exception {
        CountDownTimer before = controller.get().countDownTimer;
        controller.pause().resume();
        // A countdown object different from the saved one shows that the ad was started again, not
        // merely resumed.
        await(() -> controller.get().countDownTimer != before);
    }

    @Test
    public void watchingTheAdToTheEndGoesOnToStatus() throws Exception {
        StubServer server = onBelrotro();
        AdsActivity ads = watch(15).get();
        assertEquals(View.VISIBLE, ads.timer.getVisibility());
        // the looper's frames move the clock a few ms, so the first tick may already show 14
        assertTrue(ads.timer.getText().toString().matches("1[45]"));
        // Back is ignored while the ad runs, so the activity must not start finishing.
        ads.onBackPressed();
        assertFalse(ads.isFinishing());
        // 14 of the 15 seconds pass without a report. The report only comes in the 15th second.
        pass(Duration.ofSeconds(14));
        assertTrue(server.adsSeen.isEmpty());
        pass(Duration.ofSeconds(1));
        await(() -> dialog() != null && message(dialog()).equals("You can freely continue surfing the web"));
        assertEquals(NUMBER, server.adsSeen.get(0));
        // Once the ad is reported, the stored ad URL is emptied, so nothing is left pending for
        // the next launch.
        assertEquals("", prefs().getString("adURL", null));
        ok(dialog());
        assertTrue(started(StatusActivity.class));
    }

    @Test
    public void aOneDigitAdEndsByItselfAfterFiveSeconds() throws Exception {
        StubServer server = onBelrotro();
        // The stub now gives this hotspot a 5-second ad instead of 15.
        server.ads.put(StubServer.HOTSPOT_ID, 5);
        watch(5);
        pass(Duration.ofSeconds(5));
        await(() -> dialog() != null);
        // Four seconds after the dialog appears, nothing has been started yet. One more second
        // leads on to StatusActivity without tapping OK.
        pass(Duration.ofSeconds(4));
        assertNull(started());
        pass(Duration.ofSeconds(1));
        assertTrue(started(StatusActivity.class));
    }

    @Test
    public void aTappedLinkOpensInTheBrowserAndCountsAsSeen() throws Exception {
        StubServer server = onBelrotro();
        AdsActivity ads = watch(15).get();
        String link = server.url("sponsor/7");
        // A true result means the app handles the link itself. Here it sends a VIEW intent for the
        // same URL and counts the ad as seen at once, without waiting out the timer.
        assertTrue(shadowOf(ads.webView).getWebViewClient().shouldOverrideUrlLoading(ads.webView, link));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertEquals(link, started().getDataString());
        await(() -> dialog() != null);
        assertEquals(NUMBER, server.adsSeen.get(0));
        assertEquals("Ad seen!", ads.timer.getText().toString());
    }

    @Test
    public void leavingDuringTheAdShowsItAgainFromTheStart() throws Exception {
        StubServer server = onBelrotro();
        ActivityController<AdsActivity> controller = watch(15);
        // The user leaves 10 seconds in. After coming back, the full 15 seconds are needed again:
        // nothing is reported at 14 seconds and exactly one report arrives at 15.
        pass(Duration.ofSeconds(10));
        leaveAndReturn(controller);
        pass(Duration.ofSeconds(14));
        // Lets any late reply land, so the empty check is not passed just because a response is
        // still in flight.
        settle();
        assertTrue(server.adsSeen.isEmpty());
        pass(Duration.ofSeconds(1));
        await(() -> dialog() != null);
        settle();
        assertEquals(1, server.adsSeen.size());
    }

    @Test
    public void anAdThatCannotBeFetchedOrReportedIsNotSeen() throws Exception {
        StubServer server = onBelrotro();
        // No ad is registered for hotspot 99, so fetching fails with the Wi-Fi toast. No countdown
        // is made even a minute later, and adfinished is never called.
        prefs().edit().putInt("hotspotId", 99).commit();
        AdsActivity missing = Robolectric.buildActivity(AdsActivity.class).setup().get();
        await(() -> "Please check Wi-Fi connection".equals(ShadowToast.getTextOfLatestToast()));
        pass(Duration.ofSeconds(60));
        settle();
        assertNull(missing.countDownTimer);
        assertTrue(server.requests.stream().noneMatch("/portal/adfinished.php"::equals));

        ShadowToast.reset();
        // When reporting fails, the ad is not treated as seen: there is no dialog, and the ad URL
        // stays stored. Watching it again after returning reports it and clears the URL.
        server.broken.add("/portal/adfinished.php");
        ActivityController<AdsActivity> controller = watch(15);
        pass(Duration.ofSeconds(15));
        await(() -> "Please check Wi-Fi connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialog());
        assertNotEquals("", prefs().getString("adURL", ""));
        server.broken.clear();
        leaveAndReturn(controller);
        pass(Duration.ofSeconds(15));
        await(() -> dialog() != null);
        assertEquals(NUMBER, server.adsSeen.get(0));
        assertEquals("", prefs().getString("adURL", null));
    }

    @Test
    public void offTheWifiItAsksToConnect() throws Exception {
        // On another network the screen only asks to connect. No request reaches the server and no
        // countdown starts.
        StubServer server = onWifi("Cafe");
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertEquals("Please connect to Belrotro Wi-Fi", message(dialog()));
        settle();
        assertTrue(server.requests.isEmpty());
        assertNull(ads.countDownTimer);
    }
}
