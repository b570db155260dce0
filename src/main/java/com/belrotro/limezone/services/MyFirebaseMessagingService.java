/*
 * Reacts to incoming push messages by clearing the app's notifications and, when the device is on
 * the hotspot Wi-Fi, bringing up AdsActivity. handleIntent reads the SSID the same way
 * StatusActivity.checkSsid does and compares it in quoted form. onMessageReceived only logs the
 * sender and any notification body.
 */
package com.belrotro.limezone.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrotro.limezone.AdsActivity;

/**
 * Receives Firebase Cloud Messaging messages and opens AdsActivity when one arrives while
 * connected to the Belrotro Wi-Fi.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";
    String ssid;
    private LocalBroadcastManager broadcaster;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Poruka Notification Message Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Clears all notifications and opens the ads screen when connected to the hotspot Wi-Fi.
     */
    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        NotificationManager notificationManager = ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        // Reset on each message so an SSID from an earlier message cannot pass the check when this
        // read fails or finds no completed connection.
        ssid = null;
        try {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMgr && wifiMgr.isWifiEnabled()) { //Wi-Fi adapter is ON

                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    ssid = wifiInfo.getSSID(); // get the ssid
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "There was an exception in wifi e:" + e);
        }
        // With the literal first, a null ssid simply fails the match.
        if ("\"Belrotro\"".equals(ssid)) {
            Intent i = new Intent(getApplicationContext(), AdsActivity.class);
            // A service has no activity task to join, so startActivity from here needs NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(i);
        }
    }
}
