/*
 * Collects a new user's sign-up details, checks the phone number by SMS and posts a registration
 * request, all through chained asynchronous Retrofit callbacks. The Join button validates the form
 * into public fields and then calls checkSsid, which continues only on one named Wi-Fi network.
 * From there loginMac calls a hotspot login endpoint, verifySMS asks the server to text a code, a
 * dialog collects that code and sends it back, and a confirming reply triggers joinFree. Each step
 * reads the fields the earlier steps filled, so the steps must run in that order. Each network
 * step also replaces the single progressDialog field.
 */
package com.belrotro.limezone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotro.limezone.models.Constants;
import com.belrotro.limezone.models.Login;
import com.belrotro.limezone.models.Register;
import com.belrotro.limezone.models.SuccessResponse;
import com.belrotro.limezone.models.Verify;
import com.belrotro.limezone.services.RegisterService;
import com.belrotro.limezone.services.VerifyService;
import com.belrotro.limezone.utils.ApiUtils;
import com.belrotro.limezone.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Holds the whole sign-up state in its own fields rather than passing values between steps, so a
 * later callback sees whatever an earlier step or a repeated tap last wrote.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Log tag used by the failure and Wi-Fi exception messages below.
     */
    private static final String TAG = "tag";

    /**
     * Resolved colour of R.color.white, cached in onCreate; getUserText compares the gender
     * labels' text colour against it to tell which option is highlighted.
     */
    int whiteColor;

    /**
     * Filled only in putCredentialstoSharedPrefs after a successful registration; null until then.
     */
    public SharedPreferences loginPreferences;
    public SharedPreferences.Editor loginPrefsEditor;

    private EditText etConfirmPassword;
    private EditText etSMS;
    private EditText etFname;
    private EditText etLname;
    private EditText etPhone;
    private EditText etPassword;
    private TextView twMale;
    private TextView twFemale;
    private TextView twPhoneCodes;
    /**
     * Dial prefix with its leading plus, such as "+44", taken from the country button's text;
     * verifyPhone parses it as an Integer.
     */
    public String selectedCountry;
    public String gender;
    public String fname;
    public String lname;
    public String password;
    /**
     * Full number sent as the registration username: the prefix digits without the plus, followed
     * by localPhone.
     */
    public String phone;
    /**
     * Number typed by the user, with one leading zero removed for the first country code in the
     * list; verifyPhone parses it with Long.valueOf, so it must be all digits.
     */
    public String localPhone;
    /**
     * Device identifier from TelephonyManager, set by getHwid just before the register request; it
     * stays null if that call throws SecurityException.
     */
    public String hwid;
    public String macAdress;
    public String ssid;
    public String code;
    Button btnJoinFree;
    /**
     * Request code passed with the permission request on the Join button.
     */
    final int PERMISSION_ALL = 1;
    /**
     * Permissions checked and requested together when the Join button is tapped.
     */
    final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE};
    /**
     * Alias for this activity, used by sendSMSandOpenDialogBox to build its dialog and inflate its
     * layout.
     */
    private RegisterActivity context;
    /**
     * Shared by loginMac, verifyPhone and joinFree; each one overwrites it, and each callback
     * dismisses whichever dialog is current when it runs.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before findViewsById, because findViewById returns null until the
        // content view exists.
        setContentView(R.layout.activity_register);
        findViewsById();

        // Assigned here, before any click can open the SMS dialog that reads it.
        context = this;

        whiteColor = ContextCompat.getColor(getApplicationContext(), R.color.white);


        // Resets phone and localPhone to empty strings before any sign-up step has run.
        createPhoneCodeCountries();


        // The country button opens a list of dial codes, and its text later becomes
        // selectedCountry in getUserText.
        twPhoneCodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoneCode();
            }
        });


        // Join starts the whole chain: permission check, then form validation, which hands off to
        // checkSsid.
        btnJoinFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hasPermissions returns true, this branch asks for the permissions again and
                // shows a toast; only a false result lets the form be read.
                if (LoginActivity.hasPermissions(RegisterActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(RegisterActivity.this, PERMISSIONS, PERMISSION_ALL);
                    Toast.makeText(RegisterActivity.this, R.string.please_enable_phone_permissions_for_limezone, Toast.LENGTH_LONG).show();
                } else {
                    getUserText();
                }
            }
        });
    }

    /**
     * Sets phone and localPhone to empty strings and builds a "+code  name" label array from the
     * same tables that choosePhoneCode uses.
     */
    private void createPhoneCodeCountries() {

        phone = "";
        localPhone = "";
        // Dial codes in the same order as countryNames, so index i of each array refers to the
        // same entry; several countries share "1", and "7" and "39" also appear twice.
        String[] phoneCodes = new String[]{
                "232", "44", "1", "93", "355", "213", "1", "376", "244", "1", "1", "54", "374", "297", "61", "672",
                "43", "994", "1", "973", "880", "1", "375", "32", "501", "229", "1", "975", "591", "599", "387",
                "267", "55", "1", "673", "359", "226", "257", "238", "855", "237", "1", "1", "236", "235", "56", "86",
                "57", "269", "242", "682", "506", "225", "385", "53", "599", "357", "420", "850", "243", "45", "246",
                "253", "1", "1", "593", "20", "503", "240", "291", "372", "251", "500", "298", "679", "358", "33",
                "262", "594", "689", "241", "220", "995", "49", "233", "350", "30", "299", "1", "590", "1", "502",
                "224", "245", "592", "509", "504", "852", "36", "354", "91", "62", "98", "964", "353", "972", "39",
                "1", "81", "962", "7", "254", "686", "82", "383", "965", "996", "856", "371", "961", "266", "231",
                "218", "423", "370", "352", "853", "261", "265", "60", "960", "223", "356", "692", "596", "222",
                "230", "52", "691", "373", "377", "976", "382", "1", "212", "258", "95", "264", "674", "977", "31",
                "687", "64", "505", "227", "234", "683", "1", "47", "968", "92", "680", "507", "675", "595", "51",
                "63", "48", "351", "1", "974", "40", "7", "250", "247", "290", "1", "1", "508", "1", "685", "378",
                "239", "966", "221", "381", "248", "65", "1", "421", "386", "677", "252", "27", "211", "34", "94",
                "249", "597", "268", "46", "41", "963", "886", "992", "255", "66", "389", "670", "228", "690", "676",
                "1", "216", "90", "993", "1", "688", "256", "380", "971", "1", "598", "998", "678", "379", "39", "58",
                "84", "681", "967", "260", "263",
        };

        // Must have at least as many entries as phoneCodes, because the loop below reads
        // countryNames[i] for every phoneCodes index.
        String[] countryNames = new String[]{
                "Sierra Leone", "United Kingdom of Great Britain and Northern Ireland", "United States of America",
                "Afghanistan", "Albania (Republic of)", "Algeria (People's Democratic Republic of)", "American Samoa",
                "Andorra (Principality of)", "Angola (Republic of)", "Anguilla", "Antigua and Barbuda", "Argentine Republic",
                "Armenia (Republic of)", "Aruba", "Australia", "Australian External Territories", "Austria",
                "Azerbaijan (Republic of)", "Bahamas (Commonwealth of the)", "Bahrain (Kingdom of)", "Bangladesh (People's Republic of)",
                "Barbados", "Belarus (Republic of)", "Belgium", "Belize", "Benin (Republic of)", "Bermuda", "Bhutan (Kingdom of)",
                "Bolivia (Plurinational State of)", "Bonaire, Sint Eustatius and Saba", "Bosnia and Herzegovina", "Botswana (Republic of)",
                "Brazil (Federative Republic of)", "British Virgin Islands", "Brunei Darussalam", "Bulgaria (Republic of)", "Burkina Faso",
                "Burundi (Republic of)", "Cabo Verde (Republic of)", "Cambodia (Kingdom of)", "Cameroon (Republic of)", "Canada", "Cayman Islands",
                "Central African Republic", "Chad (Republic of)", "Chile", "China (People's Republic of)", "Colombia (Republic of)",
                "Comoros (Union of the)", "Congo (Republic of the)", "Cook Islands", "Costa Rica", "Côte d'Ivoire (Republic of)",
                "Croatia (Republic of)", "Cuba", "Curaçao", "Cyprus (Republic of)", "Czech Republic", "Democratic People's Republic of Korea",
                "Democratic Republic of the Congo", "Denmark", "Diego Garcia", "Djibouti (Republic of)", "Dominica (Commonwealth of)",
                "Dominican Republic", "Ecuador", "Egypt (Arab Republic of)", "El Salvador (Republic of)", "Equatorial Guinea (Republic of)",
                "Eritrea", "Estonia (Republic of)", "Ethiopia (Federal Democratic Republic of)", "Falkland Islands (Malvinas)",
                "Faroe Islands", "Fiji (Republic of)", "Finland", "France", "French Departments and Territories in the Indian Ocean",
                "French Guiana (French Department of)", "French Polynesia (Territoire français d'outre-mer)", "Gabonese Republic",
                "Gambia (Republic of the)", "Georgia", "Germany (Federal Republic of)", "Ghana", "Gibraltar", "Greece", "Greenland (Denmark)",
                "Grenada", "Guadeloupe (French Department of)", "Guam", "Guatemala (Republic of)", "Guinea (Republic of)",
                "Guinea-Bissau (Republic of)", "Guyana", "Haiti (Republic of)", "Honduras (Republic of)", "Hong Kong, China",
                "Hungary", "Iceland", "India (Republic of)", "Indonesia (Republic of)", "Iran (Islamic Republic of)",
                "Iraq (Republic of)", "Ireland", "Israel (State of)", "Italy", "Jamaica", "Japan", "Jordan (Hashemite Kingdom of)",
                "Kazakhstan (Republic of)", "Kenya (Republic of)", "Kiribati (Republic of)", "Korea (Republic of)", "Kosovo*",
                "Kuwait (State of)", "Kyrgyz Republic", "Lao People's Democratic Republic", "Latvia (Republic of)", "Lebanon",
                "Lesotho (Kingdom of)", "Liberia (Republic of)", "Libya", "Liechtenstein (Principality of)", "Lithuania (Republic of)",
                "Luxembourg", "Macao, China", "Madagascar (Republic of)", "Malawi", "Malaysia", "Maldives (Republic of)",
                "Mali (Republic of)", "Malta", "Marshall Islands (Republic of the)", "Martinique (French Department of)",
                "Mauritania (Islamic Republic of)", "Mauritius (Republic of)", "Mexico", "Micronesia (Federated States of)",
                "Moldova (Republic of)", "Monaco (Principality of)", "Mongolia", "Montenegro", "Montserrat", "Morocco (Kingdom of)",
                "Mozambique (Republic of)", "Myanmar (the Republic of the Union of)", "Namibia (Republic of)", "Nauru (Republic of)",
                "Nepal (Federal Democratic Republic of)", "Netherlands (Kingdom of the)", "New Caledonia (Territoire français d'outre-mer)",
                "New Zealand", "Nicaragua", "Niger (Republic of the)", "Nigeria (Federal Republic of)", "Niue",
                "Northern Mariana Islands (Commonwealth of the)", "Norway", "Oman (Sultanate of)", "Pakistan (Islamic Republic of)",
                "Palau (Republic of)", "Panama (Republic of)", "Papua New Guinea", "Paraguay (Republic of)", "Peru",
                "Philippines (Republic of the)", "Poland (Republic of)", "Portugal", "Puerto Rico", "Qatar (State of)", "Romania",
                "Russian Federation", "Rwanda (Republic of)", "Saint Helena, Ascension and Tristan da Cunha",
                "Saint Helena, Ascension and Tristan da Cunha", "Saint Kitts and Nevis", "Saint Lucia",
                "Saint Pierre and Miquelon (Collectivité territoriale de la République française)", "Saint Vincent and the Grenadines",
                "Samoa (Independent State of)", "San Marino (Republic of)", "Sao Tome and Principe (Democratic Republic of)",
                "Saudi Arabia (Kingdom of)", "Senegal (Republic of)", "Serbia (Republic of)", "Seychelles (Republic of)",
                "Singapore (Republic of)", "Sint Maarten (Dutch part)", "Slovak Republic", "Slovenia (Republic of)",
                "Solomon Islands", "Somalia (Federal Republic of)", "South Africa (Republic of)", "South Sudan (Republic of)",
                "Spain", "Sri Lanka (Democratic Socialist Republic of)", "Sudan (Republic of the)", "Suriname (Republic of)",
                "Swaziland (Kingdom of)", "Sweden", "Switzerland (Confederation of)", "Syrian Arab Republic", "Taiwan, China",
                "Tajikistan (Republic of)", "Tanzania (United Republic of)", "Thailand", "The Former Yugoslav Republic of Macedonia",
                "Timor-Leste (Democratic Republic of)", "Togolese Republic", "Tokelau", "Tonga (Kingdom of)", "Trinidad and Tobago",
                "Tunisia", "Turkey", "Turkmenistan", "Turks and Caicos Islands", "Tuvalu", "Uganda (Republic of)", "Ukraine",
                "United Arab Emirates", "United States Virgin Islands", "Uruguay (Eastern Republic of)", "Uzbekistan (Republic of)",
                "Vanuatu (Republic of)", "Vatican City State", "Vatican City State", "Venezuela (Bolivarian Republic of)",
                "Viet Nam (Socialist Republic of)", "Wallis and Futuna (Territoire français d'outre-mer)", "Yemen (Republic of)",
                "Zambia (Republic of)", "Zimbabwe (Republic of)"
        };
        // Sized from phoneCodes, so a phoneCodes array longer than countryNames would make the
        // loop throw ArrayIndexOutOfBoundsException.
        String[] phoneCodesCountries = new String[phoneCodes.length];

        for (int i = 0; i < phoneCodes.length; i++) {
            phoneCodesCountries[i] = "+" + phoneCodes[i] + "       " + countryNames[i];
        }
    }

    /**
     * Shows a picker of every dial code paired with its country name and writes the chosen prefix
     * into the country button; it hides the soft keyboard first so the list is not covered.
     */
    private void choosePhoneCode() {
        hideKeyboard();
        // Must stay index-aligned with countryNames below and with the copy in
        // createPhoneCodeCountries.
        String[] phoneCodes = new String[]{
                "232", "44", "1", "93", "355", "213", "1", "376", "244", "1", "1", "54", "374", "297", "61", "672",
                "43", "994", "1", "973", "880", "1", "375", "32", "501", "229", "1", "975", "591", "599", "387",
                "267", "55", "1", "673", "359", "226", "257", "238", "855", "237", "1", "1", "236", "235", "56", "86",
                "57", "269", "242", "682", "506", "225", "385", "53", "599", "357", "420", "850", "243", "45", "246",
                "253", "1", "1", "593", "20", "503", "240", "291", "372", "251", "500", "298", "679", "358", "33",
                "262", "594", "689", "241", "220", "995", "49", "233", "350", "30", "299", "1", "590", "1", "502",
                "224", "245", "592", "509", "504", "852", "36", "354", "91", "62", "98", "964", "353", "972", "39",
                "1", "81", "962", "7", "254", "686", "82", "383", "965", "996", "856", "371", "961", "266", "231",
                "218", "423", "370", "352", "853", "261", "265", "60", "960", "223", "356", "692", "596", "222",
                "230", "52", "691", "373", "377", "976", "382", "1", "212", "258", "95", "264", "674", "977", "31",
                "687", "64", "505", "227", "234", "683", "1", "47", "968", "92", "680", "507", "675", "595", "51",
                "63", "48", "351", "1", "974", "40", "7", "250", "247", "290", "1", "1", "508", "1", "685", "378",
                "239", "966", "221", "381", "248", "65", "1", "421", "386", "677", "252", "27", "211", "34", "94",
                "249", "597", "268", "46", "41", "963", "886", "992", "255", "66", "389", "670", "228", "690", "676",
                "1", "216", "90", "993", "1", "688", "256", "380", "971", "1", "598", "998", "678", "379", "39", "58",
                "84", "681", "967", "260", "263",
        };

        String countryNames[] = new String[]{
                "Sierra Leone", "United Kingdom of Great Britain and Northern Ireland", "United States of America",
                "Afghanistan", "Albania (Republic of)", "Algeria (People's Democratic Republic of)", "American Samoa",
                "Andorra (Principality of)", "Angola (Republic of)", "Anguilla", "Antigua and Barbuda", "Argentine Republic",
                "Armenia (Republic of)", "Aruba", "Australia", "Australian External Territories", "Austria",
                "Azerbaijan (Republic of)", "Bahamas (Commonwealth of the)", "Bahrain (Kingdom of)", "Bangladesh (People's Republic of)",
                "Barbados", "Belarus (Republic of)", "Belgium", "Belize", "Benin (Republic of)", "Bermuda", "Bhutan (Kingdom of)",
                "Bolivia (Plurinational State of)", "Bonaire, Sint Eustatius and Saba", "Bosnia and Herzegovina", "Botswana (Republic of)",
                "Brazil (Federative Republic of)", "British Virgin Islands", "Brunei Darussalam", "Bulgaria (Republic of)", "Burkina Faso",
                "Burundi (Republic of)", "Cabo Verde (Republic of)", "Cambodia (Kingdom of)", "Cameroon (Republic of)", "Canada", "Cayman Islands",
                "Central African Republic", "Chad (Republic of)", "Chile", "China (People's Republic of)", "Colombia (Republic of)",
                "Comoros (Union of the)", "Congo (Republic of the)", "Cook Islands", "Costa Rica", "Côte d'Ivoire (Republic of)",
                "Croatia (Republic of)", "Cuba", "Curaçao", "Cyprus (Republic of)", "Czech Republic", "Democratic People's Republic of Korea",
                "Democratic Republic of the Congo", "Denmark", "Diego Garcia", "Djibouti (Republic of)", "Dominica (Commonwealth of)",
                "Dominican Republic", "Ecuador", "Egypt (Arab Republic of)", "El Salvador (Republic of)", "Equatorial Guinea (Republic of)",
                "Eritrea", "Estonia (Republic of)", "Ethiopia (Federal Democratic Republic of)", "Falkland Islands (Malvinas)",
                "Faroe Islands", "Fiji (Republic of)", "Finland", "France", "French Departments and Territories in the Indian Ocean",
                "French Guiana (French Department of)", "French Polynesia (Territoire français d'outre-mer)", "Gabonese Republic",
                "Gambia (Republic of the)", "Georgia", "Germany (Federal Republic of)", "Ghana", "Gibraltar", "Greece", "Greenland (Denmark)",
                "Grenada", "Guadeloupe (French Department of)", "Guam", "Guatemala (Republic of)", "Guinea (Republic of)",
                "Guinea-Bissau (Republic of)", "Guyana", "Haiti (Republic of)", "Honduras (Republic of)", "Hong Kong, China",
                "Hungary", "Iceland", "India (Republic of)", "Indonesia (Republic of)", "Iran (Islamic Republic of)",
                "Iraq (Republic of)", "Ireland", "Israel (State of)", "Italy", "Jamaica", "Japan", "Jordan (Hashemite Kingdom of)",
                "Kazakhstan (Republic of)", "Kenya (Republic of)", "Kiribati (Republic of)", "Korea (Republic of)", "Kosovo*",
                "Kuwait (State of)", "Kyrgyz Republic", "Lao People's Democratic Republic", "Latvia (Republic of)", "Lebanon",
                "Lesotho (Kingdom of)", "Liberia (Republic of)", "Libya", "Liechtenstein (Principality of)", "Lithuania (Republic of)",
                "Luxembourg", "Macao, China", "Madagascar (Republic of)", "Malawi", "Malaysia", "Maldives (Republic of)",
                "Mali (Republic of)", "Malta", "Marshall Islands (Republic of the)", "Martinique (French Department of)",
                "Mauritania (Islamic Republic of)", "Mauritius (Republic of)", "Mexico", "Micronesia (Federated States of)",
                "Moldova (Republic of)", "Monaco (Principality of)", "Mongolia", "Montenegro", "Montserrat", "Morocco (Kingdom of)",
                "Mozambique (Republic of)", "Myanmar (the Republic of the Union of)", "Namibia (Republic of)", "Nauru (Republic of)",
                "Nepal (Federal Democratic Republic of)", "Netherlands (Kingdom of the)", "New Caledonia (Territoire français d'outre-mer)",
                "New Zealand", "Nicaragua", "Niger (Republic of the)", "Nigeria (Federal Republic of)", "Niue",
                "Northern Mariana Islands (Commonwealth of the)", "Norway", "Oman (Sultanate of)", "Pakistan (Islamic Republic of)",
                "Palau (Republic of)", "Panama (Republic of)", "Papua New Guinea", "Paraguay (Republic of)", "Peru",
                "Philippines (Republic of the)", "Poland (Republic of)", "Portugal", "Puerto Rico", "Qatar (State of)", "Romania",
                "Russian Federation", "Rwanda (Republic of)", "Saint Helena, Ascension and Tristan da Cunha",
                "Saint Helena, Ascension and Tristan da Cunha", "Saint Kitts and Nevis", "Saint Lucia",
                "Saint Pierre and Miquelon (Collectivité territoriale de la République française)", "Saint Vincent and the Grenadines",
                "Samoa (Independent State of)", "San Marino (Republic of)", "Sao Tome and Principe (Democratic Republic of)",
                "Saudi Arabia (Kingdom of)", "Senegal (Republic of)", "Serbia (Republic of)", "Seychelles (Republic of)",
                "Singapore (Republic of)", "Sint Maarten (Dutch part)", "Slovak Republic", "Slovenia (Republic of)",
                "Solomon Islands", "Somalia (Federal Republic of)", "South Africa (Republic of)", "South Sudan (Republic of)",
                "Spain", "Sri Lanka (Democratic Socialist Republic of)", "Sudan (Republic of the)", "Suriname (Republic of)",
                "Swaziland (Kingdom of)", "Sweden", "Switzerland (Confederation of)", "Syrian Arab Republic", "Taiwan, China",
                "Tajikistan (Republic of)", "Tanzania (United Republic of)", "Thailand", "The Former Yugoslav Republic of Macedonia",
                "Timor-Leste (Democratic Republic of)", "Togolese Republic", "Tokelau", "Tonga (Kingdom of)", "Trinidad and Tobago",
                "Tunisia", "Turkey", "Turkmenistan", "Turks and Caicos Islands", "Tuvalu", "Uganda (Republic of)", "Ukraine",
                "United Arab Emirates", "United States Virgin Islands", "Uruguay (Eastern Republic of)", "Uzbekistan (Republic of)",
                "Vanuatu (Republic of)", "Vatican City State", "Vatican City State", "Venezuela (Bolivarian Republic of)",
                "Viet Nam (Socialist Republic of)", "Wallis and Futuna (Territoire français d'outre-mer)", "Yemen (Republic of)",
                "Zambia (Republic of)", "Zimbabwe (Republic of)"
        };

        // Declared final because the anonymous click listener reads it by index.
        final String[] phoneCodesCountries = new String[phoneCodes.length];

        for (int i = 0; i < phoneCodes.length; i++) {
            // The label is the plus sign, the code, seven spaces and the name, for example "+44
            // United Kingdom of Great Britain and Northern Ireland"; the spaces are what the pick
            // handler splits on.
            phoneCodesCountries[i] = "+" + phoneCodes[i] + "       " + countryNames[i];
        }

        // setItems builds a plain list of labels, and the listener receives the tapped row's index
        // as which.
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_country)
                .setItems(phoneCodesCountries, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Pozivni", phoneCodesCountries[which]);
                        String code = phoneCodesCountries[which];
                        // Keeps everything before the first space; for "+44       United Kingdom…"
                        // indexOf(" ") is 3, so selectedCountry becomes "+44". Country names
                        // contain spaces too, but the first space always follows the code.
                        selectedCountry = code.substring(0, code.indexOf(" "));
                        twPhoneCodes.setText(selectedCountry);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Validates the form in a fixed order and stops at the first failing field, setting an error
     * on it and returning false. Each passing field is copied into its public field as it goes, so
     * a failed run can leave earlier fields updated. Only a complete pass calls checkSsid and
     * returns true.
     */
    private boolean getUserText() {

        if (etFname.getText().toString().length() == 0) {
            etFname.setError(getString(R.string.first_name_is_required));
            return false;
        } else
            fname = etFname.getText().toString();

        if (etLname.getText().toString().length() == 0) {
            etLname.setError(getString(R.string.last_name_is_required));
            return false;
        } else
            lname = etLname.getText().toString();

        // Length must be more than 4, so at least 5 characters, and the confirmation must match
        // exactly; "abcd" fails the length check, and "abcde" with confirmation "abcdE" fails the
        // match.
        if (etPassword.getText().toString().length() > 4) {
            if (etPassword.getText().toString().equals(etConfirmPassword.getText().toString()))
                password = etPassword.getText().toString();
            else {
                etConfirmPassword.setError(getString(R.string.passwords_do_not_match));
                return false;
            }
        } else {
            etPassword.setError(getString(R.string.your_password_must_be_at_least_5_characters_long));
            return false;
        }

        if (etPhone.getText().toString().length() == 0) {
            etPhone.setError(getString(R.string.phone_is_required));
            return false;
        } else {
            // Re-reads the prefix from the button on every submit, so it reflects the last pick,
            // or the layout's starting text if the user never opened the picker.
            selectedCountry = (String) twPhoneCodes.getText();

            // Only for the first code in the list is one leading zero dropped: "+232" with input
            // "0761" gives localPhone "761" and phone "232761". Any other prefix keeps the input
            // as typed, zero included.
            if ("+232".equals(selectedCountry)) {
                if (etPhone.getText().toString().startsWith("0")) {
                    localPhone = etPhone.getText().toString().substring(1);
                } else {
                    localPhone = etPhone.getText().toString();
                }
            } else {
                localPhone = etPhone.getText().toString();
            }
            // Removes the plus and any surrounding whitespace from the prefix before joining, so
            // "+44" with "7700" gives "447700".
            phone = String.valueOf(selectedCountry).replace("+", "").trim() + localPhone;
        }

        // Gender is read from which label currently has white text, as set by male() or female();
        // if neither is white, gender keeps its earlier value, which may be null.
        if (twMale.getCurrentTextColor() == whiteColor)
            gender = Constants.MALE;
        else if (twFemale.getCurrentTextColor() == whiteColor)
            gender = Constants.FEMALE;

        // Moves on to the Wi-Fi check, which either starts the MAC lookup or asks the user to
        // connect.
        checkSsid();
        return true;
    }


    /**
     * Final step of the chain, reached only from verifyPhone after the server confirms the SMS
     * code. It reads fname, lname, phone, password and gender filled in by getUserText, adds hwid,
     * and posts the Register model.
     */
    private void joinFree() {
        RegisterService mAPIService = ApiUtils.getRegisterService();
        progressDialog = DialogUtils.myprogressDialog(this, getString(R.string.progress), getString(R.string.registering_three_dots));
        Register register;
        // Must run before the Register model is built so that hwid is filled in when the
        // permission is granted.
        getHwid();

        // Log.d throws NullPointerException on a null message, so these lines need fname, lname
        // and phone set, which getUserText does before this point.
        Log.d("Register fname", fname);
        Log.d("Register lname", lname);
        Log.d("Register phone", phone);

        // Uses the constructor with gender only when one was chosen; otherwise the shorter
        // constructor leaves gender out of the request.
        if (gender != null)
            register = new Register(fname, lname, phone, gender, password, hwid);
        else
            register = new Register(fname, lname, phone, password, hwid);

        // The full endpoint URL is passed per call, built from two Constants values, so the
        // service method takes its URL as an argument.
        mAPIService.createRegister(Constants.URL_LIMEZONE + Constants.REGISTERNEW_PHP, register).enqueue(new Callback<Register>() {

            @Override
            public void onResponse(@NonNull Call<Register> call, @NonNull Response<Register> response) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // A non-2xx HTTP response only dismisses the progress dialog here; the user gets
                // no message.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Registration counts as successful only when the status string equals
                        // Constants.TRUE; the saved credentials let the login screen pick them up.
                        if (Constants.TRUE.equals(response.body().getStatus())) {
                            putCredentialstoSharedPrefs();
                            goToLoginActivity();
                        } else if (getString(R.string.there_was_already_a_registration_from_this_device).equals(response.body().getMessage())) {
                            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                    // The server's message is shown on every 2xx reply with a body, including
                    // after the activity has started finishing.
                    if (response.body() != null) {
                        Toast.makeText(RegisterActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Network errors and unparseable bodies arrive here; the same Wi-Fi hint is shown for
            // all of them.
            @Override
            public void onFailure(@NonNull Call<Register> call, @NonNull Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Log.e(TAG, getString(R.string.failed_check_your_wifi_connection));
                Toast.makeText(RegisterActivity.this, R.string.failed_check_your_wifi_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Suppresses the lint warning about reading a hardware identifier.
     */
    @SuppressLint("HardwareIds")
    private void getHwid() {

        try {
            // getDeviceId needs the phone-state permission; without it the call throws
            // SecurityException, which the catch below absorbs.
            TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (mngr != null) {
                hwid = mngr.getDeviceId();
            }

        } catch (SecurityException e) {
            // without the phone permission hwid stays unset
        }
    }

    /**
     * finish removes this screen, so Back from the login screen does not return to the filled-in
     * form.
     */
    private void goToLoginActivity() {
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Saves the new account so the login screen can use it: phone is stored as the username, with
     * the plain password and the just-registered and save-login flags.
     */
    private void putCredentialstoSharedPrefs() {
        loginPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loginPrefsEditor = loginPreferences.edit();
        loginPrefsEditor.putBoolean(Constants.KEY_JUST_REGISTERED, true);
        loginPrefsEditor.putBoolean(Constants.KEY_SAVE_LOGIN, true);
        loginPrefsEditor.putString(Constants.KEY_USERNAME, phone);
        loginPrefsEditor.putString(Constants.KEY_PASSWORD, password);
        // apply writes the changes asynchronously, so the following startActivity does not wait
        // for the disk write.
        loginPrefsEditor.apply();
    }


    /**
     * Public with a single View parameter, the shape a layout onClick attribute requires; it
     * highlights the male label, greys the female one and records the choice in gender.
     */
    public void male(View view) {
        twMale.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_green));
        // The white text colour is what getUserText later checks against whiteColor, so these two
        // must resolve to the same colour resource.
        twMale.setTextColor(getResources().getColor(R.color.white));
        twFemale.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_et));
        twFemale.setTextColor(getResources().getColor(R.color.gray));
        gender = Constants.MALE;

        // Hides the keyboard using the tapped view's window token rather than the focused view,
        // which is the approach hideKeyboard uses.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Mirror of male(): highlights the female label, greys the male one and records the choice.
     */
    public void female(View view) {
        twFemale.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_green));
        twFemale.setTextColor(getResources().getColor(R.color.white));
        twMale.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_et));
        twMale.setTextColor(getResources().getColor(R.color.gray));
        gender = Constants.FEMALE;
        hideKeyboard();
    }

    /**
     * Calls the hotspot login endpoint with empty arguments and reads back the device MAC; only a
     * reply with a body leads on to the SMS step.
     */
    private void loginMac() {
        // The Call is created first, but no request is sent until enqueue below.
        Call<Login> getLogin = ApiUtils.getLoginService().createLogin(Constants.URL_HOTSPOT + Constants.LOGIN, "", "");
        progressDialog = DialogUtils.myprogressDialog(this, getString(R.string.progress), getString(R.string.checking_id_three_dots));
        hideKeyboard();

        getLogin.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(@NonNull Call<Login> call, @NonNull Response<Login> response) {
                // An empty body, such as from a non-2xx response, is passed to onFailure as an
                // HttpException, so the dialog is dismissed and the toast is shown in one place.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Stored before verifySMS so the later steps run with the MAC already set.
                macAdress = response.body().getMac();
                verifySMS();
            }

            @Override
            public void onFailure(@NonNull Call<Login> call, @NonNull Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                Toast.makeText(RegisterActivity.this, R.string.failed_check_your_wifi_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wraps the base context with Calligraphy so the library's configured fonts apply to this
     * activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sends a phone verification request: verifySMS passes the first action with a null code to
     * ask for an SMS, and the SMS dialog passes the check action with the typed code. The reply's
     * message text decides what happens next.
     */
    public void verifyPhone(String action, String Code) {

        Log.d(Constants.VERIFY_PHONE, selectedCountry);
        Log.d(Constants.VERIFY_PHONE, localPhone);

        // Both values are parsed here: Integer.valueOf accepts a leading plus, so "+44" becomes
        // 44, but a localPhone with any non-digit throws NumberFormatException before the request
        // is sent.
        Verify verify = new Verify(action, Integer.valueOf(selectedCountry), Long.valueOf(localPhone), Code);

        VerifyService mAPIService = ApiUtils.verifyService();
        // Overwrites progressDialog, so a dialog still showing from an earlier step would no
        // longer be reachable through the field.
        progressDialog = DialogUtils.myprogressDialog(this, getString(R.string.progress), getString(R.string.verify_phone));

        mAPIService.verify(Constants.URL_LIMEZONE + Constants.VERIFY_PHP, verify).enqueue(new Callback<SuccessResponse>() {

            @Override
            public void onResponse(@NonNull Call<SuccessResponse> call, @NonNull Response<SuccessResponse> response) {
                // Same empty-body handling as in loginMac: it is treated as a failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Toast.makeText(RegisterActivity.this, getString(R.string.sms_authentification) + response.body().getMessage(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                // The two checks are independent: a message starting with the sent text opens the
                // code dialog, and a message exactly equal to the correct-code text starts
                // registration; any other message only produces the toast.
                if (response.body().getMessage().startsWith(getString(R.string.text_message_sent)))
                    sendSMSandOpenDialogBox();
                if (response.body().getMessage().equals(getString(R.string.verification_code_is_correct)))
                    joinFree();
            }

            // Failures only close the progress dialog, with no toast, so the user sees nothing
            // beyond it closing.
            @Override
            public void onFailure(@NonNull Call<SuccessResponse> call, @NonNull Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows a dialog with an input for the SMS code. Submit sends the code back through
     * verifyPhone only when it has the expected length; otherwise the dialog closes and nothing is
     * sent.
     */
    private void sendSMSandOpenDialogBox() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.verify_sms, null);
        builder.setView(dialogView);
        // Kept in a field so the Submit listener can read the inflated input after the dialog is
        // shown.
        etSMS = dialogView.findViewById(R.id.etSMS);

        builder.setTitle(R.string.sms_verification)
                .setMessage(R.string.please_enter_your_verification_code)
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        // An AlertDialog button dismisses the dialog before or regardless of this
                        // check, so an invalid code means the user must go through Join again to
                        // get a new dialog.
                        if (isSMSVerificationCodeValid(etSMS.getText().toString()))
                            verifyPhone(Constants.VERIFICATION_CHECK, etSMS.getText().toString());
                    }
                });

        // Cancel has an empty handler; the button's default dismissal is its only effect.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Reads the current SSID and continues to loginMac only on one specific network; otherwise it
     * prompts the user to open Wi-Fi settings. It is called at the end of every successful
     * validation.
     */
    public void checkSsid() {
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            // If the WifiManager is null or the calls throw, the catch below logs the error and
            // the check continues with whatever ssid already holds.
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // An SSID is taken only once the supplicant reports COMPLETED, meaning the
                // connection is fully established; otherwise ssid keeps its value from any earlier
                // call.
                if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    ssid = wifiInfo.getSSID();
                }
            }
        } catch (Exception e) {
            // Logs the localized message with the exception appended; the flow still reaches the
            // comparison below.
            Log.d(TAG, getString(R.string.there_was_an_exception_in_wifi) + e);
        }

        // getSSID returns the name wrapped in double quotes when it decodes as UTF-8, so the
        // expected value includes the quote characters; the equals call is made on the literal, so
        // a null ssid simply fails it.
        if ("\"Belrotro\"".equals(ssid)) {
            loginMac();
        } else {
            AlertDialog.Builder builder;
            // Lollipop and later get the Material alert theme explicitly; older versions use the
            // default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
            else
                builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.belrotro_wifi)
                    .setMessage(R.string.please_connect_to_belrotro_wifi)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system Wi-Fi settings so the user can join the network and
                            // then tap Join again.
                            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks the server to send the SMS code; a null code marks this as the request step rather than
     * the check step.
     */
    public void verifySMS() {

        verifyPhone(Constants.VERIFICATION, null);
    }

    /**
     * Checks only that the code has exactly 4 characters, not that they are digits: "12a4" passes,
     * while "123" and "12345" fail.
     */
    protected boolean isSMSVerificationCodeValid(String verificationCode) {
        return verificationCode.length() == 4;
    }

    /**
     * Hides the soft keyboard, if one is showing, using the token of whichever view has focus.
     */
    private void hideKeyboard() {
        // Only hide the keyboard if some view currently has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Binds every view the form reads; it must run after setContentView and before any listener or
     * validation touches these fields.
     */
    private void findViewsById() {
        twMale = findViewById(R.id.twMale);
        twFemale = findViewById(R.id.twFemale);
        twPhoneCodes = findViewById(R.id.twPhoneCodes);
        btnJoinFree = findViewById(R.id.joinFree);
        etFname = findViewById(R.id.etFname);
        etLname = findViewById(R.id.etLname);
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
    }

}
