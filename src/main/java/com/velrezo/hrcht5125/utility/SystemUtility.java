/*
 * Static helpers for the status bar, the locale, the network state, the soft keyboard and hex text
 * conversions. None keeps state: each call works only on its arguments or the given context.
 */
package com.velrezo.hrcht5125.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SystemUtility {

    public static void setWindowStatusBarColor(Activity activity, int colorRes) {
        // Below Lollipop the call does nothing. The flag must be set for the window to paint the
        // requested colour resource behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * The language code of the current configuration, e.g. "zh", "es", "pt".
     */
    public static String getLocaleLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isNetworkAvailable(Context context) {
        return AndroidNetworkUtility.isNetworkEnabled(context);
    }

    /**
     * Each two hex digits become one character: "41" -> "A".
     */
    public static String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        // The i + 1 bound drops a trailing odd digit, so "414" gives "A". A pair that is not hex
        // throws NumberFormatException.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * Each character as two upper-case hex digits: "1234" -> "31323334".
     */
    public static String string2char2ASCII2Hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            // %02X pads to at least two digits but does not cut longer values, so a character
            // above 0xFF, such as U+20AC, yields four digits, "20AC".
            sb.append(String.format("%02X", (int) c));
        }
        return sb.toString();
    }

    public static void hideIM(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing 0 as the flags asks for the keyboard to be hidden with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
