/*
 * Tests of the settings screen and the screens it opens: unit, speed, timer and cruise commands,
 * renaming, connection-code and lock-password changes, system info and self-check. Most tests
 * start from a connected main screen, open settings through drawer item 0, act on a control and
 * compare the last bytes the stub vehicle received or the state it kept. Replies and reports from
 * the vehicle reach the screens over time, so tests advance the clock with idleFor before reading
 * views. The self-check test alone waits on real time.
 */
package com.velrezo.hrcht5125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.velrezo.hrcht5125.activity.ChangePasswordActivity;
import com.velrezo.hrcht5125.activity.MainActivity;
import com.velrezo.hrcht5125.activity.RepwdActivity;
import com.velrezo.hrcht5125.activity.SelfCheckActivity;
import com.velrezo.hrcht5125.activity.SettingActivity;
import com.velrezo.hrcht5125.activity.SystemInfoActivity;
import com.velrezo.hrcht5125.utility.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 to 13: settings, connection and lock passwords, system info, self-check. */
public class SettingsTest extends AppTest {

    /**
     * Opens settings the way a user does, through the first drawer item, letting queued work run
     * before the started screen is taken.
     */
    private SettingActivity settings(MainActivity main) {
        ListView menu = (ListView) main.findViewById(R.id.right_listview);
        shadowOf(menu).performItemClick(0);
        idle();
        return next(main, SettingActivity.class);
    }

    @Test
    public void settingsSendTheirCommandsAndFollowTheReports() {
        MainActivity main = connectedMain();
        SettingActivity settings = settings(main);
        // With the default car style the speed row is shown and the power row hidden; the rename
        // test stores style 02 and finds the speed row hidden.
        assertTrue(shown(settings, R.id.seekBar_speed_ll));
        assertFalse(shown(settings, R.id.settings_power_ll));

        // One tap switches the unit to mile in preferences and relabels speed as mph.
        click(settings, R.id.setting_danwei);
        assertEquals("mile", MyApplication.preferences.getString("unit_state", ""));
        assertEquals(settings.getString(R.string.settings_speed_mph), text(settings, R.id.settings_speed_tv));

        SeekBar speed = (SeekBar) settings.findViewById(R.id.seekBar_speed);
        // Setting the progress alone sends nothing; the command goes out when tracking stops, so
        // that listener is called by hand.
        speed.setProgress(2);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals("AA030603ACBB", hex(vehicle.lastReceived()));

        click(settings, R.id.setting_timer);
        AlertDialog timer = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 2 and confirming sends the timer command, and the stub records 60 minutes.
        shadowOf(timer).clickOnItem(2);
        timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("FEBE3C06EF", hex(vehicle.lastReceived()));
        assertEquals(60, vehicle.timerMinutes);
        click(settings, R.id.setting_timer);
        timer = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog reopens with the last confirmed choice checked.
        assertEquals(2, timer.getListView().getCheckedItemPosition());
        shadowOf(timer).clickOnItem(0);
        // Cancelling after picking item 0 keeps the earlier choice: confirming the next dialog
        // untouched sends the same bytes again.
        timer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(settings, R.id.setting_timer);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("FEBE3C06EF", hex(vehicle.lastReceived()));

        click(settings, R.id.settings_auto_cruise);
        assertEquals("AA040601A9BB", hex(vehicle.lastReceived()));
        // The stub now reports mode 2; a second later the cruise button is selected and the speed
        // bar sits at 1, so both follow the vehicle's report.
        vehicle.mode = 2;
        idleFor(1000);
        assertTrue(settings.findViewById(R.id.settings_auto_cruise).isSelected());
        assertEquals(1, speed.getProgress());
    }

    @Test
    public void renameNeedsAConnectionAndAShortName() {
        // Car style 02 is stored before the main screen starts, which hides the speed row in
        // settings.
        MyApplication.preferences.edit().putString("car_style", "02").commit();
        MainActivity main = main();
        SettingActivity settings = settings(main);
        assertFalse(shown(settings, R.id.seekBar_speed_ll));
        click(settings, R.id.setting_rename);
        // Renaming while disconnected only shows the disconnected toast.
        assertEquals(settings.getString(R.string.toast_Disconnected), toast());

        connect(main);
        click(settings, R.id.setting_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty name is refused with a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(settings.getString(R.string.empty_name), toast());

        click(settings, R.id.setting_rename);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // Appending eleven characters at once is rejected whole, leaving the field empty; typed
        // one at a time, the first ten are kept and the eleventh brings the length tip.
        name.append("abcdefghijk");
        assertEquals("", name.getText().toString());
        for (char c : "abcdefghijk".toCharArray()) {
            name.append(String.valueOf(c));
        }
        assertEquals(settings.getString(R.string.name_length_tip), toast());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The new name is sent as SN+ followed by the name, and the stub keeps it.
        assertEquals("SN+abcdefghij", new String(vehicle.lastReceived()));
        assertEquals("abcdefghij", vehicle.name);
    }

    @Test
    public void connectionPasswordChangeChecksEveryField() {
        MainActivity main = connectedMain();
        SettingActivity settings = settings(main);
        click(settings, R.id.setting_repwd);
        ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);

        // Each row holds the old code, the new code, the confirmation and the name of the string
        // the toast must show; as the accepted fill below shows, the current code is 000000 and a
        // new code must be exactly six characters, five and seven both being refused.
        String[][] refused = {
                {"", "", "", "label_is_empty"},
                {"111111", "654321", "654321", "validation_error_old_password"},
                {"000000", "12345", "12345", "validation_error_password_too_short"},
                {"000000", "1234567", "1234567", "validation_error_password_too_long"},
                {"000000", "654321", "654320", "validation_error_password_not_match"}};
        for (String[] c : refused) {
            fill(change, c[0], c[1], c[2]);
            // The expected message is looked up by resource name, so each row can name its own
            // string.
            assertEquals(change.getString(change.getResources().getIdentifier(c[3], "string", change.getPackageName())), toast());
            assertFalse(change.isFinishing());
        }
        fill(change, "000000", "654321", "654321");
        // A valid change sends SC+ and the new code, updates the stub and saves the code under
        // bluetooth_password.
        assertEquals("SC+654321", new String(vehicle.lastReceived()));
        assertEquals("654321", vehicle.code);
        assertEquals("654321", MyApplication.preferences.getString("bluetooth_password", ""));
        assertTrue(change.isFinishing());
    }

    @Test
    public void lockPasswordChangeFollowsTheVehiclesReply() {
        connectedMain();
        // The lock password screen is built directly, after connectedMain, so the vehicle is
        // already linked when the screen sends its request.
        RepwdActivity repwd = Robolectric.buildActivity(RepwdActivity.class).setup().get();
        fill(repwd, "1234", "4321", "4322");
        assertEquals(repwd.getString(R.string.validation_error_password_not_match), toast());
        // A mismatched confirmation and a three-digit new password are both refused with their
        // toasts.
        fill(repwd, "1234", "432", "432");
        assertEquals(repwd.getString(R.string.validation_error_password_too_short), toast());

        // A wrong old password is refused with the old-password error, and the stub keeps 1234.
        fill(repwd, "9999", "4321", "4321");
        assertEquals(repwd.getString(R.string.validation_error_old_password), toast());
        assertEquals("1234", vehicle.lockPassword);
        int writes = vehicle.received.size();
        // A two-digit old password is caught on the phone: the write count stays the same.
        fill(repwd, "12", "4321", "4321");
        assertEquals(repwd.getString(R.string.validation_error_password_too_short), toast());
        assertEquals(writes, vehicle.received.size());

        // The accepted change goes out as one command; the stub stores the new password, the
        // success toast shows and the screen closes.
        fill(repwd, "1234", "4321", "4321");
        assertEquals("AA060D3132333434333231A1BB", hex(vehicle.lastReceived()));
        assertEquals("4321", vehicle.lockPassword);
        assertEquals(repwd.getString(R.string.lock_pwd_change), toast());
        assertTrue(repwd.isFinishing());
    }

    @Test
    public void systemInfoShowsTheReportedVersions() {
        SettingActivity settings = settings(connectedMain());
        click(settings, R.id.settings_system_info);
        SystemInfoActivity info = next(settings, SystemInfoActivity.class);
        // Versions arrive from the vehicle over time; a reported 35 is shown as 3.5, just as the
        // stub's first report is shown as 2.3.
        idleFor(1000);
        assertEquals("2.3", text(info, R.id.system_info_software));
        assertEquals("1.1", text(info, R.id.system_info_hardware));
        vehicle.softwareVersion = 35;
        idleFor(1000);
        assertEquals("3.5", text(info, R.id.system_info_software));
    }

    @Test
    public void selfCheckRunsToAHundredAndShowsTheResults() throws InterruptedException {
        // A fresh stub replaces the shared vehicle before connecting, so its fault bits can be set
        // first.
        vehicle = new com.velrezo.hrcht5125.stubs.Vehicle("00:11:22:33:44:55", "imoogoo-krf01");
        // Bits 0 and 2 are set, and the images below show items 01 and 03 as failed and 02 and 04
        // as OK.
        vehicle.faults = 0b0101;
        SettingActivity settings = settings(connectedMain());
        click(settings, R.id.settings_self_check);
        SelfCheckActivity check = next(settings, SelfCheckActivity.class);
        idleFor(1000);
        assertEquals(R.mipmap.check_ok, image(check, R.id.check_info_item02));
        assertEquals(R.mipmap.check_no, image(check, R.id.check_info_item03));
        assertEquals(R.mipmap.check_ok, image(check, R.id.check_info_item04));
        assertEquals(R.mipmap.check_no, image(check, R.id.check_info_item01));

        click(check, R.id.check_info_start);
        // The run is started and given real time to progress; a second tap during the run only
        // shows the checking toast and leaves the button reading as checking.
        Thread.sleep(300);
        idle();
        click(check, R.id.check_info_start);
        assertEquals(check.getString(R.string.check_info_checking), toast());
        assertEquals(check.getString(R.string.checking), text(check, R.id.check_info_start));
        String rate = text(check, R.id.check_progress_rate);
        // Mid-run the rate is neither 0% nor 100%.
        assertTrue(rate, !rate.equals("0%") && !rate.equals("100%"));

        // Progress runs on real time, so the test polls for up to ten seconds until it reaches
        // 100%, after which the button returns to its start label.
        await(() -> text(check, R.id.check_progress_rate).equals("100%"), 10000);
        assertEquals("100%", text(check, R.id.check_progress_rate));
        assertEquals(check.getString(R.string.check_info_start), text(check, R.id.check_info_start));
    }

    /**
     * Shared by both password screens, which use the same three field ids and the same save
     * button.
     */
    private static void fill(android.app.Activity activity, String old, String pwd, String confirm) {
        ((EditText) activity.findViewById(R.id.repwd_old_pwd)).setText(old);
        ((EditText) activity.findViewById(R.id.repwd_new_pwd)).setText(pwd);
        ((EditText) activity.findViewById(R.id.repwd_confirm_pwd)).setText(confirm);
        click(activity, R.id.repwd_save);
    }
}
