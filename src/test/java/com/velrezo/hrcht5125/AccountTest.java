/*
 * Robolectric tests of log-in, the account page, the photo upload and the password change, run
 * against a stub account server that is started for each test. Every test works on a fresh copy of
 * the accounts file and an emptied upload folder, so password changes and uploads do not leak
 * between tests. The helpers fill in forms and click. They then poll with await, because the
 * server's replies come back on background threads and reach the screen only when the main looper
 * runs.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.stubs.AccountServer;
import com.velrezo.hrcht5125.user.AccountActivity;
import com.velrezo.hrcht5125.user.ChangepwdActivity;
import com.velrezo.hrcht5125.user.LoginActivity;
import com.velrezo.hrcht5125.user.LoginZhActivity;
import com.velrezo.hrcht5125.utility.MyApplication;
import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class AccountTest extends AppTest {
    private AccountServer server;
    private final File uploads = new File("target/account-uploads");

    @Before
    public void startServer() throws Exception {
        // REPLACE_EXISTING overwrites whatever an earlier test left in the copy, so each test
        // starts from the stored accounts.
        File data = new File("target/account-test.properties");
        Files.copy(new File("stubs/server/accounts.properties").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File[] old = uploads.listFiles();
        // listFiles returns null when the folder does not exist yet, hence the null check.
        // Emptying the folder lets the upload test expect exactly one file.
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Each test gets its own server, and stopServer stops it, so the port is free again for
        // the next test.
        server = AccountServer.start(18125, data, uploads);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are ready to use.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the log-in form, submits it and waits for the screen to close or a toast. */
    private static void submit(final LoginActivity login, String account, String password) throws InterruptedException {
        type(login, R.id.login_account, account);
        type(login, R.id.login_password, password);
        // The count is taken before the click, so the wait reacts to a new toast and not to one
        // left over from an earlier submit.
        final int toasts = ShadowToast.shownToastCount();
        click(login, R.id.login_submit);
        // await gives up silently after 3 s. The callers' assertions then report whatever did not
        // happen.
        await(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts, 3000);
    }

    /** Logs in with the right password: the form opens the dashboard. */
    private static void logIn(LoginActivity login, String account) throws InterruptedException {
        submit(login, account, "ride1234");
        // getNextStartedActivity also removes the intent from the queue, so later checks see only
        // starts made after this one.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInByEmailOrPhoneAndTheAccountPageShowsIt() throws Exception {
        AccountActivity account = open(AccountActivity.class);
        // A fresh account page with no one logged in: its log-out button leads straight to the
        // log-in screen, with no confirmation.
        click(account, R.id.account_logout);
        LoginActivity login = next(account, LoginActivity.class);
        logIn(login, "rider@example.com");
        account = open(AccountActivity.class);
        assertEquals("Rider One", text(account, R.id.account_set_name_et));
        assertEquals("rider@example.com", text(account, R.id.account_set_email_et));

        // The second log-in uses the other log-in screen and a phone number. The page then labels
        // the field as a phone and shows the number in it.
        logIn(open(LoginZhActivity.class), "5550100");
        account = open(AccountActivity.class);
        assertEquals("Rider One", text(account, R.id.account_set_name_et));
        assertEquals(account.getString(R.string.signup_phone), text(account, R.id.account_set_email_tv));
        assertEquals("5550100", text(account, R.id.account_set_email_et));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // An empty account or an empty password gives the signup_empty toast. A wrong password
        // gives login_failed.
        submit(login, "", "ride1234");
        assertEquals(login.getString(R.string.signup_empty), toast());
        submit(login, "rider@example.com", "");
        assertEquals(login.getString(R.string.signup_empty), toast());
        submit(login, "rider@example.com", "wrong999");
        assertEquals(login.getString(R.string.login_failed), toast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The default here is false, so the check passes whether islogin is absent or stored as
        // false.
        assertFalse(MyApplication.preferences.getBoolean("islogin", false));
    }

    @Test
    public void accountPageOpensPasswordChangeExceptForFacebookAndLogsOut() throws Exception {
        logIn(open(LoginActivity.class), "rider@example.com");
        AccountActivity account = open(AccountActivity.class);
        click(account, R.id.account_pwd);
        next(account, ChangepwdActivity.class);
        // Once the facebook flag is stored as "yes", the same button starts nothing.
        MyApplication.preferences.edit().putString("facebook", "yes").commit();
        click(account, R.id.account_pwd);
        assertNull(shadowOf(account).getNextStartedActivity());

        click(account, R.id.account_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.click_yes).performClick();
        // The default here is true, so this passes only if log-out stored false explicitly.
        assertFalse(MyApplication.preferences.getBoolean("islogin", true));
        assertTrue(account.isFinishing());
    }

    @Test
    public void pickedPhotoIsShownAndUploaded() throws Exception {
        logIn(open(LoginActivity.class), "rider@example.com");
        // An 8 × 6 red PNG is written into ImageSelector/Pictures on external storage, where the
        // picker is expected to list it.
        File folder = new File(Environment.getExternalStorageDirectory(), "ImageSelector/Pictures");
        folder.mkdirs();
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "me.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AccountActivity account = open(AccountActivity.class);
        click(account, R.id.account_change_photo);
        // peek leaves the intent queued for next() to take, while keeping it here so the picker's
        // result can be routed back.
        Intent request = shadowOf(account).peekNextStartedActivity();
        ImageSelectorActivity picker = next(account, ImageSelectorActivity.class);
        // Walks from the content view to its first child, then that child's first child, then its
        // first child again. This path depends on the picker's layout.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(0).performClick(); // the first picture row
        // Robolectric does not deliver activity results by itself, so the picker's result code and
        // intent are handed to the account page here.
        shadowOf(account).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The shown bitmap must have the picture's width of 8 and its red colour.
        Bitmap shown = ((BitmapDrawable) ((ImageView) account.findViewById(R.id.account_iv)).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(3, 3));
        // The upload runs in the background, so the test waits until one file lands in the upload
        // folder.
        await(() -> uploads.list() != null && uploads.list().length == 1, 3000);
        File[] sent = uploads.listFiles();
        assertEquals(1, sent.length);
        byte[] png = Files.readAllBytes(sent[0].toPath());
        // The stored file begins with the PNG signature, so the picture arrived as PNG data.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void passwordChangeReachesTheServer() throws Exception {
        logIn(open(LoginActivity.class), "rider@example.com");
        final ChangepwdActivity change = open(ChangepwdActivity.class);
        type(change, R.id.change_pwd_old_pwd, "nope0000");
        type(change, R.id.change_pwd_new_pwd, "newpass77");
        type(change, R.id.change_pwd_confirm_pwd, "newpass77");
        click(change, R.id.change_pwd_save_pwd);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // A wrong old password brings up an AlertDialog with validation_error_old_password instead
        // of saving.
        assertEquals(change.getString(R.string.validation_error_old_password), shadowOf(warning).getMessage().toString());

        type(change, R.id.change_pwd_old_pwd, "ride1234");
        click(change, R.id.change_pwd_save_pwd);
        // With the right old password the screen closes after the save; the await covers the time
        // this takes.
        await(() -> change.isFinishing(), 3000);
        assertEquals(change.getString(R.string.validation_password_success), toast());

        LoginActivity login = open(LoginActivity.class);
        submit(login, "rider@example.com", "ride1234");
        // The old password now fails and the new one logs in, which shows that the change reached
        // the server's data.
        assertEquals(login.getString(R.string.login_failed), toast());
        submit(login, "rider@example.com", "newpass77");
        assertTrue(login.isFinishing());
    }
}
