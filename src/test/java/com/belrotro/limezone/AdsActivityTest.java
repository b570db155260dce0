package com.belrotro.limezone;

import static com.belrotro.limezone.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    /** Opens the ad of the hotspot that login saved, once its length is read from the page. */
    private static AdsActivity watch(int length) throws Exception {
        prefs().edit().putInt("hotspotId", StubServer.HOTSPOT_ID).putString("username", NUMBER).commit();
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        await(() -> ads.cT != null);
        assertEquals(length, ads.adLenght);
        assertEquals(StubServer.HOTSPOT_ID, Integer.parseInt(shadowOf(ads.wb).getLastLoadedUrl().replaceAll(".*/", "")));
        return ads;
    }

    @Test
    public void watchingTheAdToTheEndGoesOnToStatus() throws Exception {
        StubServer server = onBelrotro();
        AdsActivity ads = watch(15);
        assertEquals(View.VISIBLE, ads.timer.getVisibility());
        assertEquals("15", ads.timer.getText().toString());
        ads.onBackPressed();
        assertFalse(ads.isFinishing());
        pass(Duration.ofSeconds(14));
        assertTrue(server.adsSeen.isEmpty());
        pass(Duration.ofSeconds(1));
        await(() -> dialog() != null && message(dialog()).equals("You can freely continue surfing the web"));
        assertEquals(NUMBER, server.adsSeen.get(0));
        assertEquals("", prefs().getString("adURL", null));
        ok(dialog());
        assertTrue(started(StatusActivity.class));
    }

    @Test
    public void aOneDigitAdEndsByItselfAfterFiveSeconds() throws Exception {
        StubServer server = onBelrotro();
        server.ads.put(StubServer.HOTSPOT_ID, 5);
        watch(5);
        pass(Duration.ofSeconds(5));
        await(() -> dialog() != null);
        pass(Duration.ofSeconds(4));
        assertNull(started());
        pass(Duration.ofSeconds(1));
        assertTrue(started(StatusActivity.class));
    }

    @Test
    public void aTappedLinkOpensInTheBrowserAndCountsAsSeen() throws Exception {
        StubServer server = onBelrotro();
        AdsActivity ads = watch(15);
        String link = server.url("sponsor/7");
        assertTrue(shadowOf(ads.wb).getWebViewClient().shouldOverrideUrlLoading(ads.wb, link));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertEquals(link, started().getDataString());
        await(() -> dialog() != null);
        assertEquals(NUMBER, server.adsSeen.get(0));
        assertEquals("Ad seen!", ads.timer.getText().toString());
    }

    @Test
    public void offTheWifiItAsksToConnect() throws Exception {
        StubServer server = onWifi("Cafe");
        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        assertEquals("Please connect to Belrotro Wi-Fi", message(dialog()));
        settle();
        assertTrue(server.requests.isEmpty());
        assertNull(ads.cT);
    }
}
