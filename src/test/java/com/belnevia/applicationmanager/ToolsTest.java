/*
 * Exercises the tools grid and each tool activity: the QR result, package scan, the freezer, Wi-Fi
 * Direct transfer, the receive folder, batch rename and the shell shortcut. APKs are built with
 * SampleApps into Robolectric's external storage, and install requests are compared by the
 * FileProvider URI they carry. Work that finishes off the main thread is awaited through the
 * window title or a toast with SampleApps.idleUntil. Select mode is reached through each
 * activity's own actionMode field by reflection. The @Before method grants storage, points the
 * public folders at external storage and clears FileProvider's static root cache, so URIs resolve
 * against this test's storage.
 */
package com.belnevia.applicationmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.net.wifi.p2p.*;
import android.os.Environment;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevia.applicationmanager.adapter.AppScanAdapter;
import com.belnevia.applicationmanager.transfer.DataService;
import com.belnevia.applicationmanager.ui.ExecShellActivity;
import com.belnevia.applicationmanager.ui.SmallProgramActivity;
import com.belnevia.applicationmanager.ui.smallprogram.*;
import com.belnevia.applicationmanager.utils.OtherUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Used to compute the URIs the app is expected to put in installer intents; it must name the
     * same provider the app uses.
     */
    private static final String AUTHORITY = "com.belnevia.applicationmanager.fileprovider";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's external storage for this test, under which the scanned, installed and renamed
     * files are made.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void grantStorage() throws Exception {
        // Both storage permissions let the tools read and delete files in external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // As on a device, Download and the other public folders sit in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // FileProvider caches its roots statically, and each test has its own external storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static View row(RecyclerView rv, int position) {
        int exactly = View.MeasureSpec.EXACTLY;
        // Laying out at 1080 by 4000 gives the view holder for the given position; an unlaid or
        // off-screen position returns null and throws here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm() {
        // Unlike the other tests' helper, this does not idle; callers wait through awaitTitle,
        // idleUntil or an explicit idle.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void awaitTitle(Activity a, String title) throws InterruptedException {
        SampleApps.idleUntil(() -> a.getTitle().toString().equals(title));
        assertEquals(title, a.getTitle().toString());
    }

    private static void type(TextInputLayout field, String text) {
        field.getEditText().setText(text);
    }

    private static File mkdirs(File dir) {
        // The result of mkdirs is ignored; an existing folder is fine.
        dir.mkdirs();
        return dir;
    }

    // Job 12: each tool opens from the grid; the QR result opens market:// links and warns on others
    @Test
    public void gridOpensEachToolAndQrResultOpensMarketLinksOnly() throws Exception {
        Activity a = Robolectric.buildActivity(SmallProgramActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Grid positions 0 to 5 in order; null at index 2 is the QR scanner, which is started for
        // a result.
        Class<?>[] tools = {ScanInstallationPackageActivity.class, FreezerActivity.class, null,
                FileTransferActivity.class, BatchRenameActivity.class, AddShellShortcutActivity.class};
        for (int i = 0; i < tools.length; i++) {
            row(rv, i).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            if (tools[i] != null) assertEquals(tools[i].getName(), started.getComponent().getClassName());
            else { // the QR scanner, its result as zxing-android-embedded returns it
                // The scanner is started with request code 201, and its result comes back through
                // receiveResult.
                assertEquals(201, shadowOf(a).getNextStartedActivityForResult().requestCode);
                assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
                shadowOf(a).receiveResult(started, Activity.RESULT_OK, scanned("market://details?id=com.example.notes"));
                Intent view = shadowOf(a).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals("market://details?id=com.example.notes", view.getDataString());
                // A non-market result starts nothing and only warns.
                shadowOf(a).receiveResult(started, Activity.RESULT_OK, scanned("https://example.com"));
                assertNull(shadowOf(a).getNextStartedActivity());
                assertEquals("未扫描到应用商店链接!", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static Intent scanned(String text) {
        // Builds the result intent in the shape the zxing scanner returns: the scanned text plus
        // its format.
        return new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, text).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE");
    }

    private ActionMode actionMode(Activity a) throws Exception {
        // getDeclaredField looks only at the activity's own class, so the field must be declared
        // there.
        Field f = a.getClass().getDeclaredField("actionMode");
        f.setAccessible(true);
        return (ActionMode) f.get(a);
    }

    private Activity startScan(File dir) throws Exception {
        SampleApps.apk(dir, "com.example.notes", "1.2", 12);
        // One APK in a subfolder shows that the scan descends into folders.
        SampleApps.apk(mkdirs(new File(dir, "sub")), "com.example.camera", "3.0", 7);
        SampleApps.apk(dir, "com.example.weather", "2.5", 9);
        // A file with the .apk suffix that is not a package must be left out of the count.
        Files.writeString(new File(dir, "broken.apk").toPath(), "not a package");
        Activity a = Robolectric.buildActivity(ScanInstallationPackageActivity.class).setup().get();
        awaitTitle(a, "扫描软件包(3)"); // broken.apk is not listed
        return a;
    }

    // Job 13 (issue 6): only packages listed and counted; a tap installs (way 1); two checked are deleted, rescan
    @Test
    public void scanListsPackagesInstallsOnTapAndDeletesChecked() throws Exception {
        File dir = mkdirs(new File(storage, "apks"));
        Activity a = startScan(dir);
        RecyclerView rv = a.findViewById(R.id.recyclerView);

        row(rv, 0).performClick();
        // A tap asks before installing; the install itself is started off the main thread, hence
        // the wait.
        confirm();
        SampleApps.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        AppScanAdapter adapter = (AppScanAdapter) rv.getAdapter();
        // Paths are taken from the adapter, so the test does not depend on the scan's order.
        File first = new File(adapter.getData().get(0).getPath()), second = new File(adapter.getData().get(1).getPath());
        File third = new File(adapter.getData().get(2).getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(FileProvider.getUriForFile(app, AUTHORITY, first), install.getData());

        row(rv, 0).performLongClick();
        // The long press checks position 0, and the tap adds position 2.
        row(rv, 2).performClick();
        assertEquals("已经选择2项", actionMode(a).getTitle().toString());
        actionMode(a).getMenu().performIdentifierAction(R.id.delete, 0);
        assertTrue(message().startsWith("确定删除共 2 个软件包嘛?"));
        confirm();
        awaitTitle(a, "扫描软件包(1)");
        assertTrue(second.exists() && !first.exists() && !third.exists());
        // Only the unchecked middle package survives and is listed after the rescan.
        assertEquals(second.getPath(), ((AppScanAdapter) rv.getAdapter()).getData().get(0).getPath());
    }

    // Job 13 select mode: all / none / invert counts, empty selection warns, checked ones installed in one batch
    @Test
    public void scanSelectModeCountsWarnsOnEmptyAndInstallsChecked() throws Exception {
        Activity a = startScan(mkdirs(new File(storage, "apks")));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        row(rv, 1).performLongClick();
        ActionMode mode = actionMode(a);
        assertEquals("已经选择1项", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.selectAll, 0);
        assertEquals("已经选择3项", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.cancelAll, 0);
        assertEquals("已经选择0项", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals("未选中任何列表项!", ShadowToast.getTextOfLatestToast());
        // In select mode a tap toggles one row, so inverting leaves positions 1 and 2 checked.
        row(rv, 0).performClick();
        mode.getMenu().performIdentifierAction(R.id.inverseSelect, 0);
        assertEquals("已经选择2项", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.install, 0);
        confirm();
        SampleApps.idleUntil(() -> ShadowToast.showedToast("安装完成!"));
        // The action mode ends once the batch install finishes.
        assertNull(actionMode(a));
        int installs = 0;
        while (shadowOf(app).getNextStartedActivity() != null) installs++;
        assertEquals(2, installs); // one installer intent for each
    }

    // Job 14: disabled apps listed; way 1 refused unless this app is a system app; enable one, then all
    @Test
    public void freezerListsDisabledAppsAndEnablesOneThenAll() throws Exception {
        File dir = mkdirs(new File(storage, "installed"));
        PackageManager pm = app.getPackageManager();
        for (String p : new String[]{"com.example.a", "com.example.b", "com.example.c"}) {
            SampleApps.install(dir, p, p, "1.0", 1, false);
            // Each package is disabled through the package manager, which is what the freezer
            // lists.
            pm.setApplicationEnabledSetting(p, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }
        FreezerActivity a = Robolectric.buildActivity(FreezerActivity.class).setup().get();
        awaitTitle(a, "冷藏室(3)");
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        row(rv, 0).performClick(); // way 1 as an ordinary app: refused
        assertEquals("当前执行方式,不支持启用其他APP!", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any confirm dialog, so the latest dialog is not showing.
        assertFalse(dialog().isShowing());

        // Once this app is a system app, the same tap leads to a confirm, and the enable goes
        // ahead.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        row(rv, 0).performClick();
        confirm();
        awaitTitle(a, "冷藏室(2)"); // the title counts the packages the package manager holds disabled

        a.onOptionsItemSelected(new RoboMenuItem(R.id.enableAll));
        confirm();
        awaitTitle(a, "冷藏室(0)");
    }

    // Job 15 (issues 7, 12): location asked before discovery; handshake, send a package to ourselves over 127.0.0.1, list it; a tapped peer is connected
    @Test
    public void transferSendsExtractedPackageToReceiveFolderAndConnectsTappedPeer() throws Exception {
        // The location grant lets discovery start at create; Robolectric then fails it, which
        // leaves the first toast.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<FileTransferActivity> c = Robolectric.buildActivity(FileTransferActivity.class).setup();
        FileTransferActivity a = c.get();
        try {
            // Discovery runs once location is granted; Robolectric's WifiP2pManager can't do it.
            assertEquals("搜索设备失败", ShadowToast.getTextOfLatestToast());
            // The APK sits in the export folder, so it is item 0 in the send list.
            File apk = SampleApps.apk(OtherUtils.getExportDirectory(a), "com.example.notes", "1.2", 12);
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = true;
            info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
            // A formed group whose owner is the loopback address makes this device both sides of
            // the transfer.
            a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
            ShadowLooper.idleMainLooper();
            Intent handshake = shadowOf(a).getNextStartedService();
            assertEquals(DataService.class.getName(), handshake.getComponent().getClassName());
            // The started service is run by hand, since Robolectric does not run started services
            // itself.
            Robolectric.buildIntentService(DataService.class, handshake).create().startCommand(0, 1);

            a.onOptionsItemSelected(new RoboMenuItem(R.id.send));
            dialog().getListView().performItemClick(null, 0, 0);
            // Sending and receiving happen in this one process over loopback, so both toasts
            // appear.
            SampleApps.idleUntil(() -> ShadowToast.showedToast("发送成功!") && ShadowToast.showedToast("接收完成!"));
            assertTrue(ShadowToast.showedToast("发送成功!") && ShadowToast.showedToast("接收完成!"));
            File got = new File(OtherUtils.getReceiveFileDirectory(a), apk.getName());
            // The received copy must match the sent APK byte for byte.
            assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath()));

            a.onOptionsItemSelected(new RoboMenuItem(R.id.receivedFiles));
            Activity r = Robolectric.buildActivity(ReceiveFileActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            awaitTitle(r, "接收的软件包(1)");

            WifiP2pDevice dev = new WifiP2pDevice();
            dev.deviceAddress = "aa:bb:cc:dd:ee:ff";
            a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(List.of(dev)))));
            ShadowLooper.idleMainLooper();
            // The next Wi-Fi Direct action fails with BUSY, so connecting to the tapped peer
            // reports failure.
            shadowOf((WifiP2pManager) a.getSystemService(Context.WIFI_P2P_SERVICE)).setNextActionFailure(WifiP2pManager.BUSY);
            row(a.findViewById(R.id.recyclerView), 0).performClick();
            SampleApps.idleUntil(() -> ShadowToast.showedToast("连接失败"));
            assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Tears the activity down even when an assertion above fails.
            c.pause().stop().destroy();
        }
    }

    // Job 15, ReceiveFileActivity: only packages counted, installed ones marked and cleaned, a tap installs
    @Test
    public void receiveFolderListsPackagesOnlyAndCleansInstalledOnes() throws Exception {
        File recv = OtherUtils.getReceiveFileDirectory(app);
        File notes = SampleApps.apk(recv, "com.example.notes", "1.2", 12);
        File camera = SampleApps.apk(recv, "com.example.camera", "3.0", 7);
        Files.writeString(new File(recv, "notes.txt").toPath(), "x");
        // Only the camera package is installed; Notes stays uninstalled.
        SampleApps.install(mkdirs(new File(storage, "installed")), "com.example.camera", "Camera", "3.0", 7, false);
        Activity r = Robolectric.buildActivity(ReceiveFileActivity.class).setup().get();
        // The text file is not counted, so two packages are listed.
        awaitTitle(r, "接收的软件包(2)");
        AppScanAdapter adapter = (AppScanAdapter) ((RecyclerView) r.findViewById(R.id.recyclerView)).getAdapter();
        for (int i = 0; i < 2; i++) {
            // isInstall is empty for an installed package and carries the not-installed label
            // otherwise.
            assertEquals(adapter.getData().get(i).getPath().equals(camera.getPath()) ? "" : "未安装", adapter.getData().get(i).isInstall());
        }
        r.onOptionsItemSelected(new RoboMenuItem(R.id.clean));
        // Only the one installed package is offered for deletion.
        assertEquals("是否要删除已经安装的 1 个软件包?", message());
        confirm();
        awaitTitle(r, "接收的软件包(1)");
        assertTrue(notes.exists() && !camera.exists());

        // Only Notes is left, so position 0 is its file.
        row(r.findViewById(R.id.recyclerView), 0).performClick();
        confirm();
        SampleApps.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(FileProvider.getUriForFile(app, AUTHORITY, notes), shadowOf(app).getNextStartedActivity().getData());
    }

    // Job 16: the rule renames packages, a non-package file is logged as skipped; warns on an empty or
    // missing path, a file, an empty folder
    @Test
    public void batchRenameRenamesPackagesByRuleAndWarnsOnBadPaths() throws Exception {
        File dir = mkdirs(new File(storage, "rename"));
        SampleApps.apk(dir, "com.example.notes", "1.2", 12);
        Files.writeString(new File(dir, "readme.txt").toPath(), "text");
        // An identical copy gives the rule a target name that already exists.
        Files.copy(new File(dir, "com.example.notes.apk").toPath(), new File(dir, "copy.apk").toPath());
        Activity a = Robolectric.buildActivity(BatchRenameActivity.class).setup().get();
        type(a.findViewById(R.id.til1), dir.getPath());
        type(a.findViewById(R.id.til2), "&pn_&vn_&vc");
        a.findViewById(R.id.button1).performClick();
        // Rule "&pn_&vn_&vc" with package com.example.notes, 1.2 and 12 gives
        // com.example.notes_1.2_12.apk.
        assertTrue(new File(dir, "com.example.notes_1.2_12.apk").isFile());
        String log = ((TextView) a.findViewById(R.id.textView5)).getText().toString();
        // Two copies of one version: the second keeps its name rather than replace the first.
        assertEquals(3, dir.list().length);
        assertTrue(log, log.contains("命名 成功") && log.contains("命名 失败"));
        assertTrue(log, log.contains("readme.txt 文件异常,已跳过"));

        // Empty and missing paths share one warning; a file and an empty folder each have their
        // own.
        String[][] cases = {{"", "路径目标不存在!"}, {new File(storage, "missing").getPath(), "路径目标不存在!"},
                {dir + "/readme.txt", "路径目标必须是文件夹!"}, {mkdirs(new File(storage, "empty")).getPath(), "文件夹必须有文件!"}};
        for (String[] c : cases) {
            type(a.findViewById(R.id.til1), c[0]);
            a.findViewById(R.id.button1).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    // Job 17: both fields needed; the pinned shortcut runs the command through ExecShellActivity
    @Test
    public void shellShortcutNeedsBothFieldsAndPinsExecShell() throws Exception {
        ShortcutManager sm = app.getSystemService(ShortcutManager.class);
        // Without pin support turned on, no shortcut could be pinned.
        shadowOf(sm).setIsRequestPinShortcutSupported(true);
        Activity a = Robolectric.buildActivity(AddShellShortcutActivity.class).setup().get();
        // The activity opens its input dialog at create.
        AlertDialog d = dialog();
        TextInputLayout name = d.findViewById(com.belnevia.dbutils.R.id.til1);
        TextInputLayout shell = d.findViewById(com.belnevia.dbutils.R.id.til2);
        type(name, "列表");
        confirm();
        // With only the name filled, the dialog stays open and nothing is pinned.
        assertTrue(d.isShowing());
        assertTrue(sm.getPinnedShortcuts().isEmpty());
        type(shell, "ls /sdcard");
        confirm();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        // After pinning, the dialog closes and the activity finishes.
        assertTrue(a.isFinishing());
        List<ShortcutInfo> pinned = sm.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent target = pinned.get(0).getIntent();
        assertEquals(ExecShellActivity.class.getName(), target.getComponent().getClassName());
        // The pinned shortcut carries the command as the "shell" extra for ExecShellActivity.
        assertEquals("ls /sdcard", target.getStringExtra("shell"));
        assertEquals("列表", pinned.get(0).getShortLabel().toString());
    }
}
