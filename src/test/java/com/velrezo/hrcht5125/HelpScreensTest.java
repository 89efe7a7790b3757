/*
 * Tests of the help and support screens: feedback by mail, the service hotline and its call
 * permission, the online service page, and the FAQ, manual and profile pages. Each screen is built
 * with open, driven by clicks, and checked through toasts, started intents or the URL its WebView
 * last loaded. The feedback and service tests are ordered steps, each relying on the state the
 * previous step left behind, such as the network set on the shadow or the permission granted to
 * the application.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.velrezo.hrcht5125.activity.FAQActivity;
import com.velrezo.hrcht5125.activity.FeedBackActivity;
import com.velrezo.hrcht5125.activity.ManualActivity;
import com.velrezo.hrcht5125.activity.ProfileActivity;
import com.velrezo.hrcht5125.activity.ServiceActivity;
import com.velrezo.hrcht5125.activity.ServiceNewActivity;
import com.velrezo.hrcht5125.activity.UserManualActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

public class HelpScreensTest extends AppTest {

    /**
     * Runs the whole start-up lifecycle so views and click listeners exist before the test touches
     * them.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void feedbackNeedsEveryFieldAndANetworkThenOpensTheMailApp() {
        FeedBackActivity feedback = open(FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.feed_back_subject)).setText("   ");
        ((EditText) feedback.findViewById(R.id.feed_back_describe)).setText("The brake squeaks");
        // A subject of spaces only counts as empty: the submit is refused with the empty-field
        // toast even though the description is filled.
        click(feedback, R.id.feedback_submit);
        assertEquals(feedback.getString(R.string.signup_empty), toast());

        ((EditText) feedback.findViewById(R.id.feed_back_subject)).setText("Brake");
        ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the submit shows the network toast and starts nothing, so the
        // mail app is never reached.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(feedback, R.id.feedback_submit);
        assertEquals(feedback.getString(R.string.homefragment_check_network), toast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        // Once a connected Wi-Fi network is set, the top-bar send button starts a SENDTO intent to
        // the feedback_email address, carrying the subject and description exactly as typed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(feedback, R.id.top_bar_send_button);
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + feedback.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("Brake", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The brake squeaks", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void serviceCallsTheHotlineOnlyWithPermissionAndOpensFeedback() {
        ServiceActivity service = open(ServiceActivity.class);
        // CALL_PHONE is not granted yet, so the tap asks for the permission instead of calling.
        click(service, R.id.service_iv);
        ShadowActivity.PermissionsRequest asked = shadowOf(service).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // the only start is the system's permission request, not a call
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(service).getNextStartedActivity().getAction());
        // A second read returns null, proving no call intent followed the permission request.
        assertNull(shadowOf(service).getNextStartedActivity());

        // The permission result is delivered by hand; a denial shows a toast and still starts
        // nothing.
        service.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", toast());
        assertNull(shadowOf(service).getNextStartedActivity());

        // The permission is granted on the application before the granted result is delivered, so
        // the call started afterwards is not blocked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        service.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1-555-010-0100", call.getDataString());
        // With the permission already held, a second tap calls straight away without asking again.
        click(service, R.id.service_iv);
        assertEquals(Intent.ACTION_CALL, shadowOf(service).getNextStartedActivity().getAction());

        click(service, R.id.service_questions);
        next(service, FeedBackActivity.class);
    }

    @Test
    public void onlineServicePageOpensAndBackCloses() {
        ServiceNewActivity page = open(ServiceNewActivity.class);
        assertEquals(page.getString(R.string.more_service), text(page, R.id.top_bar_title_text));
        click(page, R.id.top_bar_return);
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpPagesShowTheirContentAndBackCloses() {
        // Each row is a locale qualifier and the FAQ page expected for it; French has no page of
        // its own here and gets the English one.
        String[][] faqs = {{"es", "faq_es"}, {"pt", "faq_pt"}, {"fr", "faq_en"}};
        for (String[] faq : faqs) {
            // The qualifier is set before the activity is built, so the new screen is created
            // under that locale.
            RuntimeEnvironment.setQualifiers(faq[0]);
            FAQActivity page = open(FAQActivity.class);
            assertEquals("file:///android_asset/introduction/" + faq[1] + ".html",
                    shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        // The manual opens under the last qualifier from the loop, fr, and still loads the English
        // manual.
        ManualActivity manual = open(ManualActivity.class);
        assertEquals("file:///android_asset/introduction/manual_en.html",
                shadowOf((WebView) manual.findViewById(R.id.web_view)).getLastLoadedUrl());

        UserManualActivity userManual = open(UserManualActivity.class);
        assertEquals(userManual.getString(R.string.more_manual), text(userManual, R.id.top_bar_title_text));
        click(userManual, R.id.top_bar_return);
        assertTrue(userManual.isFinishing());

        // The profile screen uses its own top bar ids, top_action_title and top_action_back, not
        // the top_bar ones.
        ProfileActivity profile = open(ProfileActivity.class);
        assertEquals(profile.getString(R.string.more_profile), text(profile, R.id.top_action_title));
        click(profile, R.id.top_action_back);
        assertTrue(profile.isFinishing());
    }
}
