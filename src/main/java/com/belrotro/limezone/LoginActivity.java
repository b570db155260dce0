/*
 * Logs a user into the hotspot and sends them on to the right screen. onCreate redirects to
 * AdsActivity while a stored ad URL is pending, pre-fills saved credentials, and auto-clicks login
 * right after registration. onStart checks the SSID and asks the hotspot for its status, skipping
 * straight to StatusActivity when already logged in. The login button runs a debounce and
 * permission check, then version(), which calls login() on a supported version. A successful login
 * fetches the Firebase token and calls getUserHotspot, which stores the hotspot id that
 * AdsActivity reads. All persisted values live in default shared preferences.
 */
package com.belrotro.limezone;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belrotro.limezone.models.Constants;
import com.belrotro.limezone.models.GetUserHotspot;
import com.belrotro.limezone.models.Login;
import com.belrotro.limezone.models.Status;
import com.belrotro.limezone.models.VersionCheck;
import com.belrotro.limezone.services.LoginService;
import com.belrotro.limezone.utils.ApiUtils;
import com.belrotro.limezone.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "tag";
    /**
     * Last status string returned by the status or login call; it is compared against string
     * resources to choose the next screen.
     */
    public String loginStatus = "";
    public String username;
    public String password;
    /**
     * Read once in onCreate; when true, login is triggered automatically.
     */
    public Boolean jusRegistered;
    public Boolean saveLogin;
    public String os;
    public int version;
    public String versionSupported;
    public SharedPreferences loginPreferences;
    public SharedPreferences.Editor loginPrefsEditor;
    public String ssid;
    private ProgressDialog progressDialog;
    public int hotspotId;
    public String token;
    /**
     * Ad URL stored by AdsActivity; a non-empty value means an ad is still waiting to be watched.
     */
    public String adURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewsById();
        FirebaseCrash.log("Activity created");

        loginPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loginPrefsEditor = loginPreferences.edit();

        adURL = loginPreferences.getString(Constants.KEY_AD_URL,adURL);
        // A pending ad takes priority over the login screen, so this activity hands off to
        // AdsActivity and finishes.
        if (!TextUtils.isEmpty(adURL)) {
            startActivity(new Intent(LoginActivity.this, AdsActivity.class));
            finish();
        }

        saveLogin = loginPreferences.getBoolean(Constants.KEY_SAVE_LOGIN, false);

        // Saved credentials exist only if the user ticked the checkbox on an earlier login; see
        // putCredentialstoSharedPrefs.
        if (saveLogin) {
            etUsername.setText(loginPreferences.getString(Constants.KEY_USERNAME, ""));
            etPassword.setText(loginPreferences.getString(Constants.KEY_PASSWORD, ""));
            cbSaveLogin.setChecked(true);
        }

        btnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap that comes within 1000 ms of the previous accepted one. For
                // example, taps at 5000 and 5600 ms of elapsed time run only the first.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {return;}
                mLastClickTime = SystemClock.elapsedRealtime();
                hideKeyboard();
                //<editor-fold desc="Permissions">
                if (hasPermissions(LoginActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(LoginActivity.this, PERMISSIONS, PERMISSION_ALL);
                } //</editor-fold>
                else {
                    // Only flags empty fields here; login() checks the fields again before sending
                    // anything.
                    getUserText();
                    checkSsid();
                    if (ssid.equals("\"Belrotro\"")) {
                        // Login runs only after the server confirms that this app version is
                        // supported.
                        version();
                    } else {
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(LoginActivity.this))
                                .setTitle(R.string.belrotro_wifi)
                                .setMessage(R.string.please_connect_to_belrotro_wifi)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });


        jusRegistered = loginPreferences.getBoolean(Constants.KEY_JUST_REGISTERED, false);
        Log.d("justRegistered",String.valueOf(jusRegistered));
        // The flag is cleared and committed before the click, so the automatic login happens only
        // once per registration.
        if (jusRegistered) {
            loginPrefsEditor.putBoolean(Constants.KEY_JUST_REGISTERED,false);
            loginPrefsEditor.commit();
            // Runs the same click handler, including its debounce and network checks;
            // mLastClickTime starts at 0, so this first click passes the debounce.
            btnLogIn.performClick();
        }
    }

    private void findViewsById() {
        btnRegister = findViewById(R.id.btnRegister);
        btnLogIn = findViewById(R.id.btnLogIn);
        cbSaveLogin = findViewById(R.id.cbSaveLogin);
        twForgotPassword = findViewById(R.id.twForgotPassword);
        etUsername = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs each time the activity becomes visible, so a user who is already logged in
            // moves straight on to StatusActivity.
            checkSsid();
            if (ssid.equals("\"Belrotro\"")) {
                status();
            } else {
                Toast.makeText(this, getString(R.string.please_connect_to_belrotro_wifi), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception during the check, such as a missing ssid, is reported with the same
            // message as a wrong network.
            Toast.makeText(this, getString(R.string.please_connect_to_belrotro_wifi), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that may still be showing when the activity is destroyed.
        if ((progressDialog != null) && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void attachBaseContext(Context newBase){
        try {
            // Wraps the base context so Calligraphy can apply its custom fonts; failures are only
            // logged.
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));}

        catch (Exception e) {
            Log.d(TAG, getString(R.string.there_was_an_exception_with_Calligraphy) + e);
        }
    }

    private void getUserText() {
        // A field is assigned only when non-empty; empty input shows an error on that view and
        // leaves the previous value in place.
        if (etUsername.getText().toString().length() == 0) {etUsername.setError(getString(R.string.phone_is_required));}
        else{ username = etUsername.getText().toString(); }
        if (etPassword.getText().toString().length() == 0) {etPassword.setError(getString(R.string.password_is_required));}
            else{ password = etPassword.getText().toString(); }
    }

    public void forgotPassword (View view){
        startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
    }

    private void login() {
        // Re-reads both fields and does nothing when either is empty, so the error hints from
        // getUserText are the only feedback.
        if (etUsername.getText().toString().length() != 0 && etPassword.getText().toString().length() != 0) {
            username = etUsername.getText().toString();
            password = etPassword.getText().toString();
            // Credentials are saved before the request, so the username is stored even when the
            // login later fails.
            putCredentialstoSharedPrefs();
            LoginService mAPIService = ApiUtils.getLoginService();
            loginPrefsEditor.commit();
            Call<Login> loginCall = mAPIService.createLogin(Constants.URL_HOTSPOT + Constants.LOGIN, username, password);
            progressDialog = DialogUtils.myprogressDialog(this,getString(R.string.log_in),getString(R.string.logging_in_three_dots));
            hideKeyboard();

            loginCall.enqueue(new Callback<Login>() {

                @Override
                public void onResponse(Call<Login> loginCall, Response<Login> response) {

                    // An empty body is treated as a transport failure: the dialog is dismissed and
                    // the Wi-Fi toast is shown.
                    if (response.body() == null) {onFailure(loginCall, new HttpException(response)); return;}
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    loginStatus = response.body().getStatus();
                    // Success is detected by comparing the server's status text with a string
                    // resource, so the two must match exactly.
                    if (getString(R.string.you_are_logged_in).equals(loginStatus)) {
                        // The token is fetched first because getUserHotspot sends it in its
                        // request.
                        retreiveFirebaseToken();
                        getUserHotspot();

                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(LoginActivity.this))
                                .setTitle(R.string.login_successful)
                                .setMessage(R.string.you_can_freely_surf_the_web_now)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(LoginActivity.this, StatusActivity.class));
                                        finish();
                                        moveTaskToBack(true);
                                    }})
                                .show();
                    } else {
                        // Shows the server's status and error text together, for example "status:
                        // error message".
                        Toast.makeText(LoginActivity.this, loginStatus + ": " + response.body().getError(), Toast.LENGTH_LONG).show();}
                }

                @Override
                public void onFailure(Call<Login> loginCall, Throwable t) {
                    if (progressDialog != null){progressDialog.dismiss();}
                    Toast.makeText(LoginActivity.this, R.string.failed_check_your_wifi_and_turn_off_your_3g_mobile_data, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Permissions checked before each login attempt; hasPermissions only checks them at runtime on
     * API 23 and above.
     */
    final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    final int PERMISSION_ALL = 1;

    private void putCredentialstoSharedPrefs(){
        // The username is always stored, since AdsActivity and getUserHotspot rely on it. The
        // password is kept only when the box is ticked; unticking removes both the password and
        // the save-login flag.
        loginPrefsEditor.putString(Constants.KEY_USERNAME,username);

        if (cbSaveLogin.isChecked()) {
            loginPrefsEditor.putString(Constants.KEY_PASSWORD,password);
            loginPrefsEditor.putBoolean(Constants.KEY_SAVE_LOGIN, true);
        } else {
            loginPrefsEditor.remove(Constants.KEY_PASSWORD);
            loginPrefsEditor.remove(Constants.KEY_SAVE_LOGIN);
        }
        // commit writes synchronously, so the values are on disk before the network call starts.
        loginPrefsEditor.commit();
    }

    private void hideKeyboard(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Same logic as in AdsActivity, with an extra null check on the WifiManager; ssid is empty
     * unless the supplicant state is COMPLETED.
     */
    public void checkSsid() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            ssid = "";
            if (wifiManager != null) {
                if (wifiManager.isWifiEnabled()) { // Wi-Fi adapter is ON
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                        ssid = wifiInfo.getSSID();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "2131492963" + e);
        }
    }

    public void status() {

        // Sends empty credentials, so the call only asks for the current status without logging
        // in.
        Call<Status> statusCall = ApiUtils.getStatusService().createStatus(Constants.URL_HOTSPOT + Constants.STATUS,"","");

        statusCall.enqueue(new Callback<Status>() {
            @Override
            public void onResponse(Call<Status> statusCall, Response<Status> response) {

                try {
                    if (response.body() != null) {
                        loginStatus = response.body().getStatus();
                        // Any status other than "login required" is shown to the user as a toast.
                        if (!getString(R.string.login_required).equals(loginStatus)) {Toast.makeText(LoginActivity.this, response.body().getStatus(), Toast.LENGTH_SHORT).show();}
                        // Either status string means the session is already active, so the login
                        // form is skipped.
                        if (getString(R.string.you_are_logged_in).equals(loginStatus)|
                                getString(R.string.login_status).equals(loginStatus)) {
                            Intent mIntent = new Intent(LoginActivity.this, StatusActivity.class);
                            startActivity(mIntent);
                            finish();

                        } } else {
                           Toast.makeText(LoginActivity.this, R.string.failed_check_your_wifi_and_turn_off_your_3g_mobile_data, Toast.LENGTH_SHORT).show();

                    } } catch (Exception e) {
                        // Covers failures while reading the response body or matching resources.
                        Toast.makeText(LoginActivity.this, R.string.unknown_status_error_occured, Toast.LENGTH_SHORT).show();}
            }
            @Override
            public void onFailure(Call<Status> statusCall, Throwable t) {
            }
        });
    }
    public void getUserHotspot(){

        // token may be null if retreiveFirebaseToken failed or no token existed yet; the request
        // is sent either way.
        GetUserHotspot user = new GetUserHotspot(username,token,Constants.OS);
        Call<GetUserHotspot> getUserHotspotCall = ApiUtils.getUserHotspotService().getHotspot(Constants.URL_LIMEZONE + Constants.GETUSERHOTSPOT_PHP,user);
        getUserHotspotCall.enqueue(new Callback<GetUserHotspot>() {
            @Override
            public void onResponse(Call<GetUserHotspot> call, Response<GetUserHotspot> response) {
                if (response.isSuccessful()){
                    // The id is saved only when the server reports success; otherwise AdsActivity
                    // falls back to its default of 1.
                    if (Constants.TRUE.equals(response.body().getStatus())){
                        hotspotId = response.body().getHotspot_id();
                        loginPrefsEditor.putInt(Constants.KEY_HOTSPOT_ID,hotspotId);
                        loginPrefsEditor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetUserHotspot> call, Throwable t) {
            }
        });
    }
    /**
     * Elapsed-realtime timestamp of the last accepted login tap, used for the one-second debounce.
     */
    private long mLastClickTime = 0;
    public void version() {

        VersionCheck check = new VersionCheck(Constants.OS,Constants.VERSION);
        Call<VersionCheck> versionCheckCall = ApiUtils.getVersionCheckService().checkVersion(Constants.URL_LIMEZONE + Constants.VERSIONCHECK_PHP,check);
        versionCheckCall.enqueue(new Callback<VersionCheck>() {
            @Override
            public void onResponse(Call<VersionCheck> call, Response<VersionCheck> response) {

                if (response.isSuccessful()){
                    // The server's message is both the success marker and, on mismatch, the text
                    // shown to the user in the info dialog.
                    versionSupported = String.valueOf(response.body().getMessage());
                    if (getString(R.string.your_software_version_is_supported).equals(versionSupported)) {
                        login();
                    }
                    else {
                        DialogUtils.infoDialog(LoginActivity.this,getString(R.string.version_check),versionSupported);
                    }
                } else {
                    onFailure(call, new HttpException(response));
                }
            }
            @Override
            public void onFailure(Call<VersionCheck> call, Throwable t) {
                Toast.makeText(LoginActivity.this, R.string.failed_check_your_wifi_and_turn_off_your_3g_mobile_data, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void retreiveFirebaseToken(){
        try {
            // getToken can return null before registration completes; only whether a token was
            // received is logged, never its value.
            token = FirebaseInstanceId.getInstance().getToken();
            Log.d(Constants.REFRESHED_TOKEN, token != null ? "received" : "none");

        }
        catch (Exception e) {
        }
    }

    // Returns true when at least one of the given permissions is not granted yet
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or permission array, this returns false because
        // permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        } return false;
    }
    /**
     * View fields bound in findViewsById, which onCreate calls before any of them is used.
     */
    EditText etUsername;
    EditText etPassword;
    EditText etForgotPassword;
    Button btnLogIn;
    Button btnRegister;
    CheckBox cbSaveLogin;
    TextView twForgotPassword;
}
