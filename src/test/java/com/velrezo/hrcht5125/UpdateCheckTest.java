/*
 * Tests the app update check against a local HTTP server whose page holds a version in a
 * softwareVersion element. Each test sets the version, runs the check, waits until the server has
 * answered the expected total number of requests, then drains the main looper and looks for a
 * dialog. A newer version than the installed 1.0 brings a dialog whose positive button opens the
 * store URL. The same version, an older one, or no answer at all bring none, and the screen stays
 * open.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.velrezo.hrcht5125.activity.VersionActivity;
import com.velrezo.hrcht5125.utility.CheckAppUpdataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateCheckTest extends AppTest {
    private static final String URL = "https://store.example/app";
    private HttpServer store;
    /**
     * volatile because the server thread reads it while the test thread sets it.
     */
    private volatile String version;
    /**
     * Running total of pages served in this test; check waits on it to know an answer went out.
     */
    private final AtomicInteger served = new AtomicInteger();
    private VersionActivity screen;

    @Before
    public void startStore() throws Exception {
        // Fixed port on the loopback address; a backlog of 0 leaves the system default.
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 18126), 0);
        store.createContext("/store", ex -> {
            // The version is padded with spaces, so the expected dialog text showing plain 1.2
            // requires the parsed value to be trimmed.
            byte[] page = ("<html><div itemprop=\"softwareVersion\"> " + version + " </div></html>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
            // Counted only after the body is written and closed, so a count means the whole page
            // went out.
            served.incrementAndGet();
        });
        store.start();
        // Built once the server is running; it is the context each check runs against.
        screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
    }

    @After
    public void stopStore() {
        // Stopping with no delay frees the port for the next test's server.
        store.stop(0);
    }

    /** Runs the check against the store page and gives its answer time to arrive. */
    private void check(int answers) throws InterruptedException {
        CheckAppUpdataUtils.checkUpdate(screen, URL);
        // Polls up to 100 times at 20 ms, about two seconds, for the total to reach answers, then
        // allows 200 ms for the reply to be handled and posted before queued work is run.
        for (int i = 0; i < 100 && served.get() < answers; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        idle();
    }

    @Test
    public void aNewerVersionOffersTheStorePage() throws Exception {
        version = "1.2";
        check(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.update_message, "1.2"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URL, view.getDataString());
    }

    @Test
    public void noDialogForTheSameOrOlderVersionOrNoAnswer() throws Exception {
        version = "1.0";
        check(1);
        // served is a running total, so the second check waits for 2.
        version = "0.9";
        check(2);
        assertNull(ShadowDialog.getLatestDialog());
        // With the server stopped the total is already 2, so check only sleeps its 200 ms; no
        // dialog appears and the screen stays open.
        store.stop(0);
        check(2);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
    }
}
