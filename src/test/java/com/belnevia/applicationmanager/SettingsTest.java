/*
 * Opens the settings activity and drives its preferences through taps, dialogs and direct
 * preference changes. The export folder choice, naming-rule checks, folder clearing, link and page
 * intents, the test notification, and how OtherUtils and shared preferences read the choices back
 * are each checked. The @Before method keeps the fragment, tap opens a preference and returns
 * whatever dialog is now latest, and clickPositive confirms it. Deletions run off the main thread,
 * so those checks wait for their toast through SampleApps.idleUntil.
 */
package com.belnevia.applicationmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.belnevia.applicationmanager.ui.SettingsActivity;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.belnevia.dbutils.utils.SharedPreferencesBasicUse;
import com.belnevia.dbutils.utils.SharedPreferencesUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Robolectric's application, used to resolve folders and to read the intents the activity
     * starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preference fragment held in R.id.settings, which all the taps go through.
     */
    private PreferenceFragmentCompat fragment;

    @Before
    public void openSettings() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private AlertDialog tap(String key) {
        fragment.findPreference(key).performClick();
        // Idling runs the click's posted work, so the dialog it opens exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the latest dialog, which is an older one if this tap opened none.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickPositive(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive handler run, including validation that may keep the dialog
        // open.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 11: the folder choice moves the export folder, and the naming rule is checked before it is saved. */
    @Test
    public void extractFolderAndNamingRule() {
        // Item 1 of the folder choice selects the app-private AppExtract folder on external
        // storage.
        tap("extractDir").getListView().performItemClick(null, 1, 1);
        File privateDir = app.getExternalFilesDir("AppExtract");
        assertEquals(privateDir, OtherUtils.getExportDirectory(app));
        assertEquals(privateDir.getAbsolutePath(), fragment.findPreference("extractDir").getSummary());

        AlertDialog input = tap("extractNamingRules");
        EditText field = ((TextInputLayout) input.findViewById(R.id.til1)).getEditText();
        // The first rule lacks "&n"; the other two contain "/" or a space. Each must leave the
        // dialog open and save nothing.
        for (String bad : new String[]{"&vn_&vc", "&n/&vc", "&n &vc"}) {
            field.setText(bad);
            clickPositive(input);
            assertTrue(input.isShowing());
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("不能包含特殊符号"));
        assertTrue(ShadowToast.showedToast("至少包含一个\"&n\"函数"));
        // The stored value still reads as the default, so none of the rejected rules was saved.
        assertEquals("&n_&vn_&vc", SharedPreferencesBasicUse.getString("extractNamingRules", "&n_&vn_&vc"));
        // A rule with "&n" and no special characters is accepted; it closes the dialog and is
        // stored as typed.
        field.setText("&n-&pn");
        clickPositive(input);
        assertFalse(input.isShowing());
        assertEquals("&n-&pn", SharedPreferencesBasicUse.getString("extractNamingRules", null));
    }

    /** Job 11: both clear items delete their folders after the confirm. */
    @Test
    public void clearItemsDeleteTheirFolders() throws Exception {
        File export = OtherUtils.getExportDirectory(app), receive = OtherUtils.getReceiveFileDirectory(app);
        Files.write(new File(export, "a.apk").toPath(), new byte[10]);
        Files.write(new File(receive, "b.apk").toPath(), new byte[10]);
        clickPositive(tap("clearExtractFile"));
        // Deletion ends off the main thread; the success toast is the sign it is done.
        SampleApps.idleUntil(() -> ShadowToast.showedToast("删除成功!"));
        assertFalse(export.exists());
        // Clearing exported files must not touch the receive folder.
        assertTrue(receive.exists());
        // Without this reset, the second wait would match the first clear's toast at once.
        ShadowToast.reset();
        clickPositive(tap("clearReceiveFile"));
        SampleApps.idleUntil(() -> ShadowToast.showedToast("删除成功!"));
        assertFalse(receive.exists());
    }

    /** Job 11: links and pages start their intents; the notification switch posts and cancels its test. */
    @Test
    public void linksPagesAndNotificationSwitch() {
        String[][] expected = {
                {"recommend1", Intent.ACTION_VIEW, "https://store.example/apk/app.one"},
                {"recommend2", Intent.ACTION_VIEW, "https://store.example/apk/app.two"},
                {"applicationSupport", Intent.ACTION_VIEW, "https://support.example/faqs-list"},
                {"openShizuku", Intent.ACTION_VIEW, "https://blog.example/shizuku-help/"},
                {"applicationDetails", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:" + app.getPackageName()},
                {"uninstallProgram", Intent.ACTION_DELETE, "package:" + app.getPackageName()}};
        for (String[] e : expected) {
            // Each of these taps starts exactly one activity; the next started activity is taken
            // right after each tap so the intents do not mix.
            tap(e[0]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(e[0], e[1], started.getAction());
            assertEquals(e[0], e[2], started.getDataString());
        }
        // After all the taps, the latest toast asks for the Shizuku manager, which no test
        // installs.
        assertEquals("请先安装shizuku管理器", ShadowToast.getTextOfLatestToast());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        ((TwoStatePreference) fragment.findPreference("notificationBarSchedule")).setChecked(false);
        tap("notificationBarSchedule");
        assertEquals(1, nm.getActiveNotifications().length);
        assertEquals("测试通知", shadowOf(nm).getNotification(100).extras.getString("android.title"));
        tap("notificationBarSchedule");
        assertEquals(0, nm.getActiveNotifications().length);
    }

    /** Job 11: sorting way's first-time toast, and the values the code reads back. */
    @Test
    public void choicesReadBackByTheirUsers() {
        tap("sorting_way");
        // The first tap on the sort choice shows a one-time hint; the second shows nothing.
        assertEquals("刷新应用列表生效!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap("sorting_way");
        assertEquals(0, ShadowToast.shownToastCount());

        ((ListPreference) fragment.findPreference("sorting_way")).setValue("api");
        // The "api" value maps to sort way 4.
        assertEquals(4, OtherUtils.getSortWay(app));
        ListPreference way = fragment.findPreference("implement_way");
        // With nothing set, the implement way reads 1; "root" gives 2 and "shizuku" gives 3.
        assertEquals(1, OtherUtils.getImplementWay(app));
        way.setValue("root");
        assertEquals(2, OtherUtils.getImplementWay(app));
        way.setValue("shizuku");
        assertEquals(3, OtherUtils.getImplementWay(app));

        SharedPreferences read = SharedPreferencesUtils.getDefaultSharedPreferences(app);
        // revealAllApplication is off until tapped; skipAlreadyExist starts on, so one tap turns
        // it off.
        assertFalse(read.getBoolean("revealAllApplication", false));
        tap("revealAllApplication");
        assertTrue(read.getBoolean("revealAllApplication", false));
        tap("skipAlreadyExist");
        assertFalse(read.getBoolean("skipAlreadyExist", true));
    }
}
