/*
 * Shows the remaining hotspot session time and lets the user log out. Each resume reads the
 * connected Wi-Fi SSID into the ssid field, then either posts a status request or goes back to the
 * login screen. A logged-in answer with a time left starts a one-second countdown in the timer
 * view. doLogout reuses the stored SSID, posts a logout request behind a progress dialog and
 * returns to login whatever the answer. The countdown and dialog live in fields so a later
 * countdown or onDestroy can cancel or dismiss them.
 */
package com.belrotro.limezone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotro.limezone.models.Constants;
import com.belrotro.limezone.models.Logout;
import com.belrotro.limezone.models.Status;
import com.belrotro.limezone.services.LogoutService;
import com.belrotro.limezone.services.StatusService;
import com.belrotro.limezone.utils.ApiUtils;
import com.belrotro.limezone.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StatusActivity extends AppCompatActivity {
    public String username, password;
    Button btnLogout;
    ProgressDialog progressDialog;
    TextView twTimer;
    /**
     * Holds the SSID in the quoted form WifiInfo.getSSID returns, which is why the comparisons
     * include escaped quote marks.
     */
    public String ssid;
    int timeleft;
    /**
     * Kept in a field so reverseTimer and onDestroy can cancel a running countdown.
     */
    CountDownTimer countDownTimer;
    private String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        btnLogout = findViewById(R.id.btnLogout);
        twTimer = findViewById(R.id.timer);
        // Starting from the empty string keeps the equals checks in onResume and doLogout from
        // meeting null when checkSsid finds no completed connection.
        ssid = "";
        timeleft = 0;
    }

    /**
     * The hotspot status is checked on every resume. Leaving the Belrotro network, or any exception,
     * ends on the login screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // checkSsid catches its own exceptions, so a Wi-Fi read failure shows up here as an
            // unchanged ssid rather than reaching the catch below.
            checkSsid();
            if (ssid.equals("\"Belrotro\"")) {
                status();
            } else {
                goToLoginActivity();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.please_check_wifi_connection, Toast.LENGTH_LONG).show();
            goToLoginActivity();
        }
    }

    /**
     * The countdown stops with the screen. Dismissing here keeps the dialog from leaking its window.
     * Nulling the field makes pending logout callbacks skip the dismiss.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }


    public void status() {
        StatusService statusService = ApiUtils.getStatusService();
        // The URL is the hotspot base plus the status path, and username and password go as form
        // fields; Retrofit runs the call off the main thread and delivers the callbacks on it.
        Call<Status> callStatus = statusService.createStatus(Constants.URL_HOTSPOT + Constants.STATUS, username, password);
        callStatus.enqueue(new Callback<Status>() {
            @Override
            public void onResponse(Call<Status> call, Response<Status> response) {
                // Retrofit leaves the body null for an HTTP error status; that case only shows a
                // toast and keeps this screen.
                if (response.body() != null) {
                    // Status texts are matched against string resources; any status other than
                    // these two leaves the screen as it is.
                    if (getString(R.string.login_status).equals(response.body().getStatus())) {
                        if (response.body().getTimeLeftSecs() != null) {
                            // Parsed as a decimal count of seconds, so "5400" starts a countdown
                            // from 01:30:00.
                            timeleft = Integer.valueOf(response.body().getTimeLeftSecs());
                            reverseTimer(timeleft, twTimer);
                        }
                    } else if (getString(R.string.login_required).equals(response.body().getStatus())) {
                        goToLoginActivity();
                    }
                } else {
                    Toast.makeText(StatusActivity.this, R.string.failed_check_your_wifi_and_turn_off_your_3g_mobile_data, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Status> call, Throwable t) {
                Toast.makeText(StatusActivity.this, R.string.failed_check_your_wifi_connection, Toast.LENGTH_SHORT).show();
                // Unlike a null body, a transport failure also leaves for login.
                goToLoginActivity();
            }

        });
    }

    private void logout() {
        LogoutService logoutService = ApiUtils.getLogoutService();
        Call<Logout> callLogout = logoutService.createLogout(Constants.URL_HOTSPOT + Constants.LOGOUT, username, password);
        // The dialog is stored before the call is queued so both callbacks find it; onDestroy may
        // have nulled it by the time they run, hence the null checks.
        progressDialog = DialogUtils.myprogressDialog(StatusActivity.this, getString(R.string.logout), getString(R.string.logging_out_three_dots));
        callLogout.enqueue(new Callback<Logout>() {
            @Override
            public void onResponse(Call<Logout> call, Response<Logout> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // One string resource is both the expected status text and the toast message; any
                // other answer still counts as logged out, with a different toast.
                if (response.body() != null && getString(R.string.you_have_just_logged_out).equals(response.body().getStatus())) {
                    Toast.makeText(StatusActivity.this, R.string.you_have_just_logged_out, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StatusActivity.this, R.string.lets_say_you_have_just_logged_out, Toast.LENGTH_SHORT).show();
                }
                goToLoginActivity();
            }

            @Override
            public void onFailure(Call<Logout> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(StatusActivity.this, R.string.failed_check_your_wifi_connection, Toast.LENGTH_SHORT).show();
                goToLoginActivity();
            }
        });
    }

    private void goToLoginActivity() {
        Intent intent = new Intent(StatusActivity.this, LoginActivity.class);
        // Finishing after starting login takes this screen off the back stack.
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Uses the ssid from the last onResume check. Off the Belrotro network there is no server call,
     * only a return to login.
     */
    public void doLogout(View view) {
        if (ssid.equals("\"Belrotro\"")) {
            logout();
        } else {
            goToLoginActivity();
        }
    }

    /**
     * Counts down from Seconds, writing hours, minutes and seconds into tv once a second; onFinish
     * does nothing, so the last tick's text stays shown.
     */
    public void reverseTimer(int Seconds, final TextView tv) {

        // The extra 1000 ms offsets truncation in onTick. The first tick comes a few ms under the
        // total, so 90 s shows 00:01:30 instead of 00:01:29. A countdown from an earlier resume stops.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(Seconds * 1000 + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Example: 3723000 ms gives 3723 s, hours 1, 123 s left, minutes 2, seconds 3,
                // shown as 01:02:03. Hours are not capped at 24, so 90000 s shows 25:00:00.
                int seconds = (int) (millisUntilFinished / 1000);
                int hours = seconds / 3600;
                seconds = seconds - (hours * 60 * 60);
                int minutes = seconds / 60;
                seconds = seconds - (minutes * 60);

                tv.setText(String.format("%02d", hours) + ":"
                        + String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds));
            }

            public void onFinish() {
            }
        }.start();
    }

    public void checkSsid() {
        try {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null != wifiMgr && wifiMgr.isWifiEnabled()) { //Wi-Fi adapter is ON

                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                // Only a completed supplicant handshake counts as connected; otherwise the field
                // keeps its earlier value.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    ssid = wifiInfo.getSSID();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, getString(R.string.there_was_an_exception_in_wifi) + e);
        }
    }
}
