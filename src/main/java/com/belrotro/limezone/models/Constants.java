/*
 * Holds the app's fixed strings: server base URLs, endpoint paths and script file names joined
 * onto them, key names, literal values and an integer version number.
 */
package com.belrotro.limezone.models;

public class Constants {
    /**
     * Base URLs end with a slash, so URL_HOTSPOT + STATUS joins them without adding a separator.
     * The system properties limezone.URL_LIMEZONE, limezone.URL_HOTSPOT and limezone.URL_ZONE
     * point them elsewhere, such as at the stub server.
     */
    public final static String URL_LIMEZONE = System.getProperty("limezone.URL_LIMEZONE", "https://portal.provider.example/");
    public final static String URL_HOTSPOT = System.getProperty("limezone.URL_HOTSPOT", "https://hotspot.provider.example/");
    public final static String URL_ZONE = System.getProperty("limezone.URL_ZONE", "https://ads.provider.example/hotspots/zone/");
    /**
     * Path suffixes carry no leading slash; StatusActivity builds its status and logout URLs as
     * URL_HOTSPOT plus STATUS or LOGOUT.
     */
    public final static String LOGIN = "login";
    public final static String LOGOUT = "logout";
    public final static String STATUS = "status";
    public final static String REGISTER = "register";
    /**
     * Script file names, also without a leading slash, meant to be appended to a base URL that
     * ends in one.
     */
    public final static String VERSIONCHECK_PHP = "versioncheck.php";
    public final static String ADFINISHED_PHP = "adfinished.php";
    public final static String GETUSERHOTSPOT_PHP = "getuserhotspot.php";
    public final static String VERIFY_PHP = "verify.php";
    public final static String REGISTERNEW_PHP = "register_new.php";
    public final static String FORGOT_PASSWORD_PHP = "forgot_password.php";
    public final static String REFRESHED_TOKEN = "Refreshed token";
    public static final String JSOUP="Jsoup";
    /**
     * Key names are plain identifiers; renaming one changes the key a stored or passed value is
     * found under.
     */
    public static final String KEY_JUST_REGISTERED="justRegistered";
    public static final String KEY_SAVE_LOGIN = "saveLogin";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_HOTSPOT_ID = "hotspotId";
    public static final String KEY_AD_URL = "adURL";
    public static final String VERIFICATION_CHECK="verification_check";
    public static final String VERIFICATION = "verification";
    public static final String VERIFY_PHONE="verify_phone";
    public static final String TRUE="true";
    public static final String MALE="male";
    public static final String FEMALE="female";
    public final static String OS = "android";
    public final static int VERSION = 201890920;
    public final static String SLASH="/";
}
