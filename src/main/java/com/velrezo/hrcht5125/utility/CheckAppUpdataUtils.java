/*
 * Fetches the store page on a new thread, takes the first version the regex finds, compares it
 * with the installed versionName and, if the page's is higher, posts a dialog to the main thread
 * whose OK opens url. Any failure, from network to parsing, is logged and shows nothing.
 */
package com.velrezo.hrcht5125.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrezo.hrcht5125.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Offers an update when the store page publishes a newer version than the installed one.
 */
public class CheckAppUpdataUtils {
    /**
     * Matches a softwareVersion itemprop in either quote style, skips to the end of that tag and
     * captures its text up to the next "<" without surrounding spaces: <div
     * itemprop="softwareVersion"> 1.2.3 </div> gives "1.2.3".
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=[\"']softwareVersion[\"'][^>]*>\\s*([^<]*?)\\s*<");

    public static void checkUpdate(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page read can be redirected for runs and tests; OK still opens url.
                    String page = read(System.getProperty("hrcht.store.url", url));
                    Matcher m = VERSION.matcher(page);
                    // No match means the page carries no version, and the check ends silently.
                    if (!m.find()) {
                        return;
                    }
                    final String version = m.group(1);
                    String installed = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;
                    // A null versionName makes isNewer throw, which the catch below logs.
                    if (isNewer(version, installed)) {
                        // The dialog must be built on the main thread, not this worker.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(context, url, version);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("CheckAppUpdataUtils", "no update check: " + e);
                }
            }
        }).start();
    }

    private static String read(String address) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        // Five seconds each for connecting and for reading; a timeout throws and the check ends.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with newlines, so the regex's whitespace match still spans
                // line breaks.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } finally {
            // The connection is released even if reading throws.
            conn.disconnect();
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a missing
     * part counts as 0. A non-numeric part throws, so no dialog is shown.
     */
    private static boolean isNewer(String published, String installed) {
        String[] a = published.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                // The first differing part decides: "2.0" against "1.9" is true at the first part;
                // equal versions such as "1.2" and "1.2.0" give false.
                return x > y;
            }
        }
        return false;
    }

    private static void showDialog(final Context context, final String url, String version) {
        // A finishing Activity gets no dialog, as a window cannot be shown for it.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(context.getString(R.string.update_message, version))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens url with whatever app handles ACTION_VIEW for it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
