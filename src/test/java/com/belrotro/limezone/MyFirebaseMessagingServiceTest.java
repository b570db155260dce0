/*
 * Tests the push-message service by sending it Firebase-style intents. A notification is posted
 * first each time, so the test can see whether handling a message clears it. One message carries a
 * notification body and another carries an ad data key. Each one should open AdsActivity while on
 * the hotspot network, and nothing off it.
 */
package com.belrotro.limezone;

import static com.belrotro.limezone.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belrotro.limezone.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Delivers a push message as Firebase would, with a notification already on show. */
    private static NotificationManager push(String key, String value) {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        // The intent mimics a Firebase delivery: the messaging action, a topic sender and one
        // extra chosen by the caller.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/ads").putExtra(key, value);
        // Creating the service and starting it with the intent runs its message handling at once,
        // on this thread.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return notifications;
    }

    @Test
    public void aPushMessageOpensTheAd() throws Exception {
        onBelrotro();
        NotificationManager notifications = push("gcm.notification.body", "A new ad");
        // A count of zero shows that the notification posted beforehand was cleared.
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(started(AdsActivity.class));
        // Clearing the started queue makes the next check see only what the second message starts.
        shadowOf(app()).clearNextStartedActivities();
        push("ad", "7");
        assertTrue(started(AdsActivity.class));
    }

    @Test
    public void offTheWifiAPushMessageOpensNothing() throws Exception {
        // Off the hotspot network a message starts no activity.
        onWifi("Cafe");
        push("gcm.notification.body", "A new ad");
        assertNull(started());
    }
}
