/*
 * Shows a timed web ad to a user on the expected Wi-Fi network, then reports to the server that
 * the ad was watched. onResume checks the connected SSID. showAd reads the hotspot id and username
 * from default shared preferences, then builds and stores the ad URL. getAdLenght then fetches the
 * page on a background thread and reads its length. Back on the UI thread it starts the countdown,
 * loads the page into the WebView and schedules adFinishedRetrofit after that many seconds.
 * onPause cancels both, and tapping a link inside the ad reports at once.
 */
package com.belrotro.limezone;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotro.limezone.models.AdFinished;
import com.belrotro.limezone.models.Constants;
import com.belrotro.limezone.utils.ApiUtils;
import com.belrotro.limezone.utils.DialogUtils;

import org.jsoup.Jsoup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AdsActivity extends AppCompatActivity {

    public String username;
    public TextView timer;
    public String adURL;
    /**
     * Ad duration in seconds, parsed from the ad page; it sets both the countdown length and the
     * delay before the report is sent.
     */
    public int adLenght;
    private String ssid;
    /**
     * Created in showAd and later used by adFinishedRetrofit to clear the stored ad URL, so showAd
     * has to have run before a report response arrives.
     */
    public SharedPreferences.Editor loginPrefsEditor;
    private ProgressDialog progressDialog;
    public String title;
    /**
     * True from onResume until onPause; the delayed report checks it so it only fires while the
     * activity is in the foreground.
     */
    public boolean adSeen = false;
    private Handler adFinishedhandler;
    private Handler alerDialogHandler;
    /**
     * Set as soon as a report is sent so onResume does not show the ad again; onFailure resets it
     * so the next resume replays the ad.
     */
    boolean adFinishedTriggered;
    /**
     * Records that the user confirmed the success dialog, so the five-second fallback does not
     * start StatusActivity a second time.
     */
    boolean alertDialogClicked;
    CountDownTimer countDownTimer;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        timer = findViewById(R.id.timer);
        webView = findViewById(R.id.webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adSeen = true;
        // Once a report has been triggered, resuming only shows a short toast instead of reloading
        // the ad.
        if (!adFinishedTriggered) {
            checkSsid();
            // WifiInfo.getSSID returns the network name wrapped in double quotes, which is why the
            // comparison string includes them; an empty ssid from checkSsid falls into the dialog
            // branch.
            if (ssid.equals("\"Belrotro\"")) {
                showAd();
            } else {

                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(this))
                        .setTitle(R.string.belrotro_wifi)
                        .setMessage(R.string.please_connect_to_belrotro_wifi)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the user to system Wi-Fi settings; coming back calls
                                // onResume again, which repeats this check.
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();
            }
        } else { Toast.makeText(this, "2131492895!", Toast.LENGTH_SHORT).show(); }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Leaving the screen stops the countdown and drops the pending report, so the full length
        // must be watched in one visit; the next onResume restarts the ad from the beginning.
        adSeen = false;
        if (timer != null) {timer.setVisibility(View.INVISIBLE);}
        if (countDownTimer != null) {countDownTimer.cancel();}
        if (adFinishedhandler != null) {adFinishedhandler.removeCallbacksAndMessages(null);}
    }

    private void adFinishedRetrofit(){

        // Set before the request starts, so a pause and resume during the call does not restart
        // the ad.
        adFinishedTriggered = true;

        AdFinished ad = new AdFinished(username);

        Call<AdFinished> adFinishedCall = ApiUtils.getAdFinishedService().adFinished(Constants.URL_LIMEZONE + Constants.ADFINISHED_PHP,ad);
        // The progress dialog stays up until onResponse or onFailure dismisses it.
        progressDialog = DialogUtils.myprogressDialog(this,getString(R.string.checking_ad),getString(R.string.loading_three_dots));

        adFinishedCall.enqueue(new Callback<AdFinished>() {
            @Override
            public void onResponse(Call<AdFinished> call, Response<AdFinished> response) {
                // A non-2xx response is routed through onFailure, which resets the flag, dismisses
                // the dialog and shows the Wi-Fi toast.
                if (!response.isSuccessful()) {onFailure(call, new HttpException(response)); return;}
                if (progressDialog != null) {progressDialog.dismiss();}

                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        new AlertDialog.Builder(AdsActivity.this, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(AdsActivity.this))
                        .setTitle(R.string.ad_seen)
                        .setMessage(R.string.you_can_freely_continue_surfing_the_web)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialogClicked = true;
                                startActivity(new Intent(AdsActivity.this, StatusActivity.class));
                                finish();
                                // After opening StatusActivity and finishing, the whole task is
                                // sent to the background so the browser the user was using comes
                                // forward.
                                moveTaskToBack(true);
                            }
                        })
                        .show();

                // Continue automatically if the dialog is not confirmed within 5 seconds
                alerDialogHandler = new Handler();
                alerDialogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!alertDialogClicked) {
                            startActivity(new Intent(AdsActivity.this, StatusActivity.class));
                            finish();
                            moveTaskToBack(true);
                        }
                    }
                }, 5000);

                // Clearing the stored URL ends the pending ad; LoginActivity only redirects here
                // while this value is non-empty.
                loginPrefsEditor.putString(Constants.KEY_AD_URL,"");
                loginPrefsEditor.apply();
            }
            @Override
            public void onFailure(Call<AdFinished> call, Throwable t) {
                // Allows the ad to be shown again on the next resume, since the server never
                // confirmed it.
                adFinishedTriggered = false;
                if (progressDialog != null) {progressDialog.dismiss();}
                Toast.makeText(AdsActivity.this, R.string.please_check_wifi_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showAd () {

        SharedPreferences loginPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loginPrefsEditor = loginPreferences.edit();
        // Falls back to hotspot id 1 when LoginActivity has not stored one yet.
        int hotspotId = loginPreferences.getInt(Constants.KEY_HOTSPOT_ID, 1);
        // When no username is stored, the current field value is kept as the default.
        username = loginPreferences.getString(Constants.KEY_USERNAME, username);
        adURL = Constants.URL_ZONE + hotspotId;
        // Persisting the URL makes LoginActivity open this screen on launch until a successful
        // report clears it.
        loginPrefsEditor.putString(Constants.KEY_AD_URL,adURL);
        loginPrefsEditor.apply();
        getAdLenght();
    }

    private void getAdLenght() {

        // Jsoup performs a blocking network fetch, so it runs on a plain thread and posts its
        // results back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The ad length in seconds is embedded in the page as "!-- length=NN"
                    String text = Jsoup.connect(adURL).get().toString();
                    Log.d(Constants.JSOUP,text);
                    // Takes the two characters after the 11-character marker "!-- length=". For
                    // "!-- length=30;" this gives "30", which parses to 30. For "!-- length=5;" it
                    // gives "5;", and the semicolon is stripped before parsing, giving 5. Lengths
                    // of three or more digits would be cut to their first two.
                    String htmlLenght = text.substring(text.indexOf("!-- length=") + 11, text.indexOf("!-- length=") + 13);
                    if (htmlLenght.contains(";")) {
                        adLenght = Integer.valueOf(htmlLenght.replace(";",""));
                    } else {
                        adLenght = Integer.valueOf(htmlLenght);
                    }
                    Log.d("Htmllenght", adLenght + "");

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AdsActivity.this, R.string.please_check_wifi_connection, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // All three steps need adLenght, so they run only after parsing succeeds.
                        // The report is posted 1000 × adLenght ms later, for example 30000 ms for
                        // a 30-second ad.
                        startTimer();
                        showHtmlAd();
                        adFinishedhandler = new Handler();
                        adFinishedhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the activity was paused, onPause has already removed this
                                // callback; the adSeen check covers the remaining timing gap.
                                if (adSeen) {adFinishedRetrofit();}
                        }}, 1000* adLenght);
                    }
                });
            }
        }).start();
    }

    /**
     * Leaves ssid empty when Wi-Fi is off or the supplicant has not reached COMPLETED, so only a
     * fully associated network yields a name.
     */
    public void checkSsid() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            ssid = "";
            if (wifiManager.isWifiEnabled()) { // Wi-Fi adapter is ON
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    ssid = wifiInfo.getSSID();
                }
            }
        } catch (Exception e) {
            Log.d("Wi-Fi exception", getString(R.string.there_was_an_exception_in_wifi) + e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showHtmlAd(){

        // JavaScript, wide viewport with overview mode and zoom are enabled so the ad page renders
        // as a full page that fits the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Installs AdWebViewClient so links tapped inside the ad are handled by this activity
        // instead of loading in the WebView.
        webView.setWebViewClient(new AdWebViewClient());
        webView.loadUrl(adURL);
    }

    public void startTimer () {
        // Ticks once per second for adLenght seconds and shows the remaining time in the timer
        // view.
        countDownTimer = new CountDownTimer(1000*adLenght, 1000) {

            public void onTick(long millisUntilFinished) {
                // Shows only the seconds within the current minute. For example, 29800 ms left
                // displays "29", while 75000 ms left displays "15".
                int seconds = (int) ((millisUntilFinished % 60000) / 1000);
                timer.setVisibility(View.VISIBLE);
                timer.setText(String.format("%02d", seconds));
            }

            public void onFinish() {
                // The countdown ending only changes the label; the report itself comes from
                // adFinishedhandler.
                timer.setText(getString(R.string.ad_seen) + "!");
            }

        };
        countDownTimer.start();
    }

    /**
     * An empty override disables the back button, so the ad screen cannot be left that way before
     * it is reported.
     */
    public void onBackPressed(){
    }

    /**
     * Treats any navigation from the ad as the ad being seen. It opens the link in an external
     * app, reports immediately, stops the countdown and removes the scheduled report so it is not
     * sent twice. Returning true keeps the WebView on the ad page.
     */
    private class AdWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);

            adFinishedRetrofit();
            countDownTimer.cancel();
            adFinishedTriggered = true;
            adFinishedhandler.removeCallbacksAndMessages(null);

            timer.setText(getString(R.string.ad_seen) + "!");
            return true;
        }
    }
}
