/*
 * Robolectric tests for the details screen, its pinned stop shortcut and the shell shortcut, each
 * run under different values of the implement_way preference. Helpers write that preference, build
 * activities carrying one string extra, and click a dialog's positive button before draining the
 * main looper so that posted work and toasts finish before the asserts.
 */
package com.belnevia.applicationmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.belnevia.applicationmanager.ui.AppDetailsActivity;
import com.belnevia.applicationmanager.ui.ExecShellActivity;
import com.belnevia.applicationmanager.ui.StopAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsAndShortcutsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void setWay(String way) {
        // commit writes synchronously, so the value is in place before the activity under test
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("implement_way", way).commit();
    }

    private <T extends Activity> T start(Class<T> c, String key, String value) {
        // setup drives create, start, resume and the rest of the visible lifecycle, so the screen
        // has done its startup work when get returns.
        return Robolectric.buildActivity(c, new Intent(app, c).putExtra(key, value)).setup().get();
    }

    /** Jobs 7-8: the details text and QR code, force-stop in way 2, the pinned shortcut, the system page. */
    @Test
    public void details_showInfo_forceStop_pinShortcut_openSystemPage() throws Exception {
        File dir = new File("target/sample-apps");
        dir.mkdirs();
        PackageInfo pi = SampleApps.install(dir, "com.example.notes", "Notes", "2.1", 3, false);
        // These two activities and three permissions are what the 活动数量: 2 and 权限数量: 3 checks below
        // count.
        pi.activities = new ActivityInfo[]{activity("Main"), activity("Edit")};
        pi.requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.INTERNET", "android.permission.VIBRATE"};
        shadowOf(app.getPackageManager()).installPackage(pi);
        setWay("root");
        // Makes pin requests supported in the shadow ShortcutManager, which the long-click check
        // below needs.
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);

        AppDetailsActivity a = start(AppDetailsActivity.class, "packageName", "com.example.notes");
        String text = ((TextView) a.findViewById(R.id.textView1)).getText().toString();
        // Each expected fragment is checked on its own, so their order in the text does not matter
        // and a failure message names the missing one.
        for (String s : new String[]{"版本名:2.1", "版本代码:3", "包名:com.example.notes", "最低平台API:21", "目标平台API:23",
                "系统应用:否", "活动数量: 2", "权限数量: 3", "安装包目录:" + pi.applicationInfo.sourceDir}) {
            assertTrue(s + " in " + text, text.contains(s));
        }
        assertEquals("Notes", ((TextView) a.findViewById(R.id.textView3)).getText().toString());
        assertNotNull(((ImageView) a.findViewById(R.id.imageView2)).getDrawable());

        View stop = a.findViewById(R.id.button1);
        stop.performClick();
        // The stop asks for confirmation first; the toast is checked only after the positive click
        // and the looper drain.
        clickPositive((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("已终止Notes!", ShadowToast.getTextOfLatestToast());

        // performLongClick returns true only when a long-click listener consumed the event.
        assertTrue(stop.performLongClick());
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent target = pinned.get(0).getIntent();
        assertEquals(StopAppActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("com.example.notes", target.getStringExtra("packageName"));
        assertEquals("Notes", target.getStringExtra("name"));

        // getNextStartedActivity reads the intent Robolectric recorded for button2 instead of
        // launching it.
        a.findViewById(R.id.button2).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.example.notes", page.getDataString());
    }

    private static ActivityInfo activity(String name) {
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = "com.example.notes";
        ai.name = "com.example.notes." + name;
        return ai;
    }

    /** Job 9: the shortcut target refuses in way 1, closes silently on a bad name, stops in way 3. */
    @Test
    public void stopApp_refusesInWay1_closesOnBadName_stopsInWay3() {
        // No way is set in this test, and the refusal toast shows that the default counts as way
        // 1.
        assertTrue(start(StopAppActivity.class, "packageName", "com.example.notes").isFinishing());
        assertEquals("权限不足,请到设置更改执行方式!", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        setWay("shizuku");
        // A name holding ';' and a space must close the screen without showing any toast.
        assertTrue(start(StopAppActivity.class, "packageName", "a.b; reboot").isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());

        // This run adds the name extra, which the success toast quotes.
        Intent intent = new Intent(app, StopAppActivity.class).putExtra("packageName", "a.b").putExtra("name", "Notes");
        assertTrue(Robolectric.buildActivity(StopAppActivity.class, intent).setup().get().isFinishing());
        assertEquals("已终止Notes!", ShadowToast.getTextOfLatestToast());
    }

    /** Job 10: the shell shortcut runs its command in way 3 and way 2 (the host's su: run as root it needs no password) and shows the outcome; way 1 refuses. */
    @Test
    public void execShell_showsOutcomeInWays2And3_refusesInWay1() {
        assertTrue(start(ExecShellActivity.class, "shell", "echo hi").isFinishing());
        assertEquals("权限不足,请到设置更改执行方式!", ShadowToast.getTextOfLatestToast());

        setWay("shizuku");
        assertResult("echo shizuku-ok", "执行成功", "shizuku-ok");
        // A non-zero exit gives the failure title, and the stderr text appears in the message.
        assertResult("echo oops >&2; exit 3", "执行失败", "oops");

        setWay("root");
        assertResult("echo oops >&2; exit 3", "执行失败", "oops");
        assertResult("echo root-ok", "执行成功", "root-ok");
    }

    /**
     * Starts the shell screen, checks the latest dialog's title and that its message contains the
     * expected output, then confirms and expects the activity to finish.
     */
    private void assertResult(String shell, String title, String message) {
        ExecShellActivity a = start(ExecShellActivity.class, "shell", shell);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        String shown = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        assertTrue(shown, shown.contains(message));
        clickPositive(d);
        assertTrue(a.isFinishing());
    }

    private static void clickPositive(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so toasts and finishing are
        // visible to the next assert.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
