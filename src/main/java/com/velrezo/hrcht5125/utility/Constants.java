/*
 * Shared string constants for the app: the server base address and the endpoint URLs built from
 * it, the app and package identifiers, and the keys under which user, login, device and ride
 * settings are stored. PREFERENCES_PREFENCE_NAME names the preferences file that
 * MyPrefence.getMyPref opens, and the other keys index entries in it. A key's string is what gets
 * persisted, so changing one leaves data already saved under the old key unread.
 */
package com.velrezo.hrcht5125.utility;

public class Constants {
    // SharedPrefence KEY
    public static String PREFERENCES_PREFENCE_NAME = "Roller Pro Urban";

    /**
     * Read once, when this class is initialised, from the hrcht.server system property, with the
     * built-in address as fallback. The endpoint URLs below append their paths directly, so a
     * value given there must end with a slash, and setting the property after this class has
     * loaded has no effect.
     */
    public static final String URL_IP = System.getProperty("hrcht.server", "https://203.0.113.10/");
    public static final String UPLOAD_URL = URL_IP + "QWHEEL/Model/upload.php";
    public static final String USER_URL = URL_IP + "QWHEEL/Model/user.php";
    public static final String SMTP_URL = URL_IP + "QWHEEL/Model/smtp.php";

    public static final String APP_IDENTIFIER= "HRCHT 5125";
    public static final String PACKAGE_NAME = "com.velrezo.hrcht5125";

    // User const
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /**
     * Unlike most keys here, these are not final, so any code can reassign them at runtime and
     * later reads and writes then use the new key.
     */
    public static String PREFERENCES_CAR_STYLE = "car_style";
    public static String PREFERENCES_FIRST_CONNECT_TIME = "first_connect_time";
    public static String PREFERENCES_BLUE_NAME = "blue_name";

    public static final String PREFERENCES_FB_EMAIL = "fbEmail";
    public static final String PREFERENCES_IN_LOGIN = "inLogin";
    public static final String PREFERENCES_FIRST_NAME = "firstName";
    public static final String PREFERENCES_LAST_NAME = "lastName";
    public static final String PREFERENCES_METHOD = "method";
    public static final String PREFERENCES_LOGIN_EMAIL = "loginEmail";
    public static final String PREFERENCES_OLD_PASSWORD = "oldPassword";
    public static final String PREFERENCES_BLUETOOTH_PASSWORD = "bluetooth_password";
    public static final String PREFERENCES_LOCK_PWD = "lock_pwd";

    public static final String PREFERENCES_USER_ID = "id";
    public static final String PREFERENCES_NAME = "name";
    public static final String PREFERENCES_EMAIL = "email";
    public static final String PREFERENCES_PICTURE_PATH = "picture_path";
    /**
     * Same string as PREFERENCES_PICTURE_PATH, so both names read and write one stored entry.
     */
    public static final String PREFENCES_PICTURE_PATH = "picture_path";
    public static final String PREFERENCES_PASSWORD = "password";
    public static final String PREFERENCES_TOKEN = "token";
    public static final String PREFERENCES_FACEBOOK = "facebook";
    public static final String PREFERENCES_PHONE = "phone";

    public static final String PREFERENCES_UNIT_STATE = "unit_state";
    public static final String PREFERENCES_MODE_STYLE = "mode_style";
    public static final String PREFERENCES_IS_LIGHT_ON = "isLightOn";
    public static final String PREFERENCES_IS_AUTO_CRUISE = "isAutoCruise";
    public static final String PREFERENCES_ISLOGIN = "islogin";
    public static final String PREFERENCES_OUTOFMAIN = "outofmain";
    public static final String PREFERENCES_FIRST_LAUNCHING = "first_launching";
    public static final String PREFERENCES_IS_CONNECT = "isConnect";
    public static final String PREFERENCES_FACEBOOK_YES = "yes";
    public static final String PREFERENCES_FACEBOOK_NO = "no";

}
