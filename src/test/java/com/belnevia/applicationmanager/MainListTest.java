/*
 * Drives the main activity under Robolectric against packages installed in setUp, each backed by a
 * real APK file, and checks listing, search, sorting, the row menu, select mode, progress
 * notifications and back-to-exit. The activity loads its list off the main thread. Helpers
 * therefore either poll with SampleApps.idleUntil or, through reload, wait until the RecyclerView
 * gets a new adapter object. Rows are read only after list() lays out the decor view, because
 * RecyclerView attaches its children during layout. Dialog helpers act on the latest dialog
 * Robolectric recorded, so each one works on whatever the previous step opened.
 */
package com.belnevia.applicationmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.*;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnevia.applicationmanager.adapter.AppAdapter;
import com.belnevia.applicationmanager.ui.AppDetailsActivity;
import com.belnevia.dbutils.utils.DateUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

/** Jobs 1-6: the main list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainListTest {
    /**
     * Robolectric's application; its package manager shadow holds the packages that
     * SampleApps.install adds.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * apps holds the APK files behind the installed packages; out is the export folder that
     * extract and send write to.
     */
    private File apps, out;
    /**
     * The activity under test, set by start(); it is null until start() runs.
     */
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        // SampleApps.install derives the install time (base plus versionCode days) and the target
        // SDK (20 + versionCode) from the version code. Notes (12), the camera app (7) and Sys (9)
        // therefore get target SDKs 32, 27 and 29, and Notes is the newest.
        apps = Files.createTempDirectory("apps").toFile();
        SampleApps.install(apps, "com.example.notes", "Notes", "1.2", 12, false);
        SampleApps.install(apps, "com.example.camera", "相机", "3.0", 7, false);
        SampleApps.install(apps, "com.android.sys", "Sys", "9", 9, true);
        // FileProvider keeps, statically, the first test's storage roots.
        ((Map<?, ?>) field(androidx.core.content.FileProvider.class, "sCache", null)).clear();
        // Without this grant, extracting to the export folder could not write in the tests that
        // copy APKs out.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The default export folder, Download/AppExtract, which the share must cover too.
        out = com.belnevia.applicationmanager.utils.OtherUtils.getExportDirectory(app);
    }

    /**
     * commit() rather than apply() makes the value visible to the very next read by the activity.
     * Any value that is not a Boolean must be a String, or the cast throws ClassCastException.
     */
    private void pref(String key, Object value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        (value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putString(key, (String) value)).commit();
    }

    private void start() throws Exception {
        // setup() runs create, start and resume. The list then loads off the main thread, and the
        // title only gains its "(count)" suffix once the load has posted its result.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleApps.idleUntil(() -> a.getTitle().toString().startsWith("应用程序管理("));
    }

    private RecyclerView list() {
        View root = a.getWindow().getDecorView();
        // A fixed 1920 by 1920 exact size lets RecyclerView lay out and attach rows. Without a
        // measure and layout pass, getChildCount() would stay 0, and only rows that fit in this
        // height are attached.
        int spec = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        root.measure(spec, spec);
        root.layout(0, 0, 1920, 1920);
        return a.findViewById(R.id.recyclerView);
    }

    private List<String> rows() {
        RecyclerView list = list();
        List<String> names = new ArrayList<>();
        // Reads each attached row's first text view in layout order, which is the on-screen order
        // of the list.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        return names;
    }

    private View row(String name) {
        // An unknown name gives indexOf -1, and getChildAt(-1) returns null, so the caller's click
        // then throws NullPointerException.
        return list().getChildAt(rows().indexOf(name));
    }

    /** Runs what reloads the list, and waits. */
    private void reload(Runnable action) throws Exception {
        // Holding the old adapter's identity lets the wait end only when a reload has installed a
        // new adapter. If the action never replaces it, idleUntil gives up after about ten seconds
        // and the test carries on.
        Object old = list().getAdapter();
        action.run();
        SampleApps.idleUntil(() -> list().getAdapter() != old);
    }

    /** Robolectric draws no frames, so a pull's spinner never ends; this calls its listener. */
    private void pull() throws Exception {
        // Reads SwipeRefreshLayout's private listener field and calls onRefresh directly, as a
        // finished pull gesture would.
        reload(((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", a.findViewById(R.id.swipe_refresh_layout)))::onRefresh);
    }

    private static Object field(Class<?> c, String name, Object o) throws Exception {
        // getDeclaredField finds only fields declared on c itself, not inherited ones; passing a
        // null o reads a static field.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private AlertDialog dialog() {
        // Throws ClassCastException if the latest dialog is not an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets the click's handler and any dialog it opens run before the
        // caller looks again.
        idleMainLooper();
    }

    /** Taps a row, picks an item of its dialog; gives the item count. */
    private int choose(String name, int which) {
        row(name).performClick();
        idleMainLooper();
        // The item count is read before the click, since picking an item can dismiss the dialog;
        // position and id are passed as the same number.
        int count = dialog().getListView().getCount();
        dialog().getListView().performItemClick(null, which, which);
        idleMainLooper();
        return count;
    }

    private Intent started() throws Exception {
        // A one-element array lets the lambda hand the intent out. The method returns null if
        // nothing started within the wait.
        Intent[] i = new Intent[1];
        SampleApps.idleUntil(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        return i[0];
    }

    private void toast(String text) throws Exception {
        SampleApps.idleUntil(() -> ShadowToast.showedToast(text));
        assertTrue(text, ShadowToast.showedToast(text));
    }

    private String modeTitle() {
        return ((ActionBarContextView) a.findViewById(androidx.appcompat.R.id.action_context_bar)).getTitle().toString();
    }

    /** Taps an item of the select-mode bar. */
    private void act(int id) {
        ActionBarContextView bar = a.findViewById(androidx.appcompat.R.id.action_context_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ActionMenuView) ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(id, 0);
        idleMainLooper();
    }

    private void selectAll() {
        // A long click on a row enters select mode with that row already checked; selectAll then
        // checks the rest.
        row("Notes").performLongClick();
        act(R.id.selectAll);
    }

    @Test
    public void job1_listsUserAppsThenAllOnPull() throws Exception {
        start();
        // Three rows: the two user apps and this test app itself. The system package is left out
        // until revealAllApplication is set.
        assertEquals("应用程序管理(3)", a.getTitle().toString());
        // Orders the rows Notes, the camera app, then this app itself.
        assertEquals(Arrays.asList("Notes", "相机", "应用程序管理"), rows());
        // Weather is installed after the first load, so only the pull's reload can show it; with
        // system apps revealed the count becomes 5.
        SampleApps.install(apps, "com.example.weather", "Weather", "2.5.1", 9, false);
        pref("revealAllApplication", true);
        pull();
        assertEquals("应用程序管理(5)", a.getTitle().toString());
        assertTrue(rows().containsAll(Arrays.asList("Sys", "Weather")));
        // A second load that starts while one runs, as a search or an uninstall's end may.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        a.refreshList("");
        a.refreshList("");
        // Only threads created by the two calls are joined, each for up to ten seconds, so both
        // loads have finished before the looper is drained.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t)) t.join(10_000);
        idleMainLooper();
        assertEquals("应用程序管理(5)", a.getTitle().toString());
        // Five and not ten: two overlapping loads must not both append their apps to one list.
        assertEquals(5, list().getAdapter().getItemCount());
    }

    @Test
    public void job2_searchKeyNarrowsList() throws Exception {
        start();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        idleMainLooper();
        // The search fragment's root view is the EditText itself.
        EditText field = (EditText) a.getSupportFragmentManager().findFragmentByTag("SearchFragment").getView();
        field.setText("NOT");
        // "NOT" matches only Notes, since matching ignores case, as ShellAndStringRulesTest
        // checks.
        reload(() -> field.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals("应用程序管理(1)", a.getTitle().toString());
        assertEquals(Arrays.asList("Notes"), rows());
    }

    @Test
    public void job3_eachSortWayOrdersWithPopupText() throws Exception {
        start();
        // Which of the two APKs is bigger decides their order under size sort; aapt's output size
        // is read from disk rather than assumed.
        boolean big = new File(apps, "com.example.notes.apk").length() > new File(apps, "com.example.camera.apk").length();
        String[][] expected = {
                {"name", "Notes", "相机", "应用程序管理", "N"},
                {"time", "Notes", "相机", "应用程序管理", DateUtils.humanInterval(new Date(1_700_000_000_000L + 12 * 86_400_000L))},
                {"size", "应用程序管理", big ? "Notes" : "相机", big ? "相机" : "Notes", ">1M"},
                {"api", "Notes", "应用程序管理", "相机", "Target API 32"}}; // this app targets 29
        for (String[] e : expected) {
            pref("sorting_way", e[0]);
            reload(() -> a.refreshList(""));
            assertEquals(e[0], Arrays.asList(e[1], e[2], e[3]), rows());
            // Popup text comes from the first row's sort key: "N" for name, the time interval, a
            // size bucket, or "Target API 32".
            assertEquals(e[0], e[4], ((AppAdapter) list().getAdapter()).getPopupText(0));
        }
    }

    @Test
    public void job4_tapOpensSendsShowsDetailsUninstalls() throws Exception {
        // Revealing system apps puts Sys in the list for the uninstall-warning case below.
        pref("revealAllApplication", true);
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.addActivityIfNotPresent(main);
        // Registering a launcher activity for Notes gives the open item an intent to resolve.
        spm.addIntentFilterForActivity(main, launcher);
        start();
        choose("Notes", 0);
        assertEquals(main, started().getComponent());
        choose("Notes", 2);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String stream = send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
        // The default naming rule "&n_&vn_&vc" turns label Notes, version 1.2, code 12 into
        // Notes_1.2_12.apk in the export folder.
        assertTrue(stream, stream.startsWith("content://") && stream.endsWith("/Download/AppExtract/Notes_1.2_12.apk"));
        SampleApps.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("the tip closes", ShadowDialog.getLatestDialog().isShowing());
        choose("Notes", 3);
        Intent details = started();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.notes", details.getStringExtra("packageName"));

        // Five items for a user app while this app is not a system app; the disable test sees six
        // once it is.
        assertEquals(5, choose("Notes", 4));
        // Confirming the uninstall reloads the list, which reload waits for, and starts
        // ACTION_DELETE for the package.
        reload(this::confirm);
        Intent delete = started();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());
        choose("Sys", 4);
        // For a system app the latest dialog after picking uninstall carries the crash warning.
        assertEquals("系统软件卸载后可能导致系统崩溃,确定卸载吗?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Two positive clicks are needed: this one for the warning, the next for the dialog it
        // opens.
        confirm();
        confirm();
        assertEquals("package:com.android.sys", started().getDataString());
    }

    @Test
    public void job4_extractByRuleAndSkipAlreadyExist() throws Exception {
        // The worked rule: label, package, version name, version code, min SDK 21, target SDK 32
        // and uid 0 give the name on the next line.
        app.getSharedPreferences("data", 0).edit().putString("extractNamingRules", "&n-&pn-&vn-&vc-&msv-&tsv-&uid").commit();
        start();
        File apk = new File(out, "Notes-com.example.notes-1.2-12-21-32-0.apk");
        byte[] bytes = Files.readAllBytes(new File(apps, "com.example.notes.apk").toPath());
        for (String step : new String[]{"new", "skip", "overwrite"}) {
            // A pre-existing file whose bytes differ from the APK shows whether the skip step left
            // it alone.
            if (step.equals("skip")) Files.writeString(apk.toPath(), "old");
            // skipAlreadyExist defaults to true, so the skip step keeps "old"; setting it false
            // makes the third step overwrite.
            if (step.equals("overwrite")) pref("skipAlreadyExist", false);
            // Clearing toasts each round keeps toast() from matching the previous round's message.
            ShadowToast.reset();
            choose("Notes", 1);
            toast("Notes 提取成功!");
            assertArrayEquals(step, step.equals("skip") ? "old".getBytes() : bytes, Files.readAllBytes(apk.toPath()));
        }
        // A label with regex replacement characters, and no version name.
        SampleApps.install(apps, "com.example.pay", "Pay$1\\", null, 5, false);
        reload(() -> a.refreshList(""));
        choose("Pay$1\\", 1);
        toast("Pay$1\\ 提取成功!");
        // A null version name becomes "null" in the file name, and the target SDK is 20 + 5 = 25;
        // "$" and "\" stay literal.
        assertTrue(new File(out, "Pay$1\\-com.example.pay-null-5-21-25-0.apk").isFile());
    }

    @Test
    public void job4_disableEnableWhenThisAppIsSystem() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Marking this test app's own package as a system app unlocks the sixth menu item, which
        // disables or enables the tapped app.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        start();
        assertEquals(6, choose("Notes", 5));
        reload(this::confirm);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.example.notes"));
        // The same item now enables the app, since it toggles the current enabled state.
        choose("Notes", 5);
        reload(this::confirm);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.example.notes"));
    }

    @Test
    public void job5_selectModeCountsAndBatchActions() throws Exception {
        start();
        row("Notes").performLongClick();
        // The long-pressed row starts the count at 1; a plain tap in select mode adds a row.
        assertEquals("已经选择1项", modeTitle());
        row("相机").performClick();
        assertEquals("已经选择2项", modeTitle());
        act(R.id.selectAll);
        assertEquals("已经选择3项", modeTitle());
        act(R.id.cancelAll);
        assertEquals("已经选择0项", modeTitle());
        // Extracting with nothing selected only warns.
        act(R.id.extract);
        toast("未选中任何列表项!");
        // Inverting an empty selection selects all three rows.
        act(R.id.inverseSelect);
        assertEquals("已经选择3项", modeTitle());
        act(R.id.extract);
        confirm();
        toast("批量提取完毕!");
        // One file per selected app, so the export folder must hold nothing else when the test
        // begins.
        assertEquals(3, out.list().length);

        selectAll();
        act(R.id.send);
        confirm();
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The chooser wraps one SEND_MULTIPLE intent carrying one stream URI for each selected
        // app.
        assertEquals(3, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        selectAll();
        act(R.id.delete);
        confirm();
        // Batch uninstall starts one ACTION_DELETE intent for each of the three packages.
        for (int i = 0; i < 3; i++) assertEquals(Intent.ACTION_DELETE, started().getAction());
    }

    @Test
    public void job6_progressNotificationBackTwiceExits() throws Exception {
        start();
        selectAll();
        act(R.id.extract);
        // No idle after the click, so the loop below can run main-looper tasks one at a time.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper looper = shadowOf(a.getMainLooper());
        ShadowNotificationManager nm = shadowOf(a.getSystemService(NotificationManager.class));
        Set<String> texts = new LinkedHashSet<>();
        // One main-looper task at a time, to see each notification.
        for (int i = 0; i < 2000 && !ShadowToast.showedToast("批量提取完毕!"); i++) {
            // While workers have not posted yet, the looper is idle, so the loop sleeps briefly
            // instead of counting a useless step.
            if (looper.isIdle()) { Thread.sleep(5); continue; }
            looper.runOneTask();
            // Notification 100 is read after each task; the ordered set drops repeats of the same
            // text.
            if (nm.getNotification(100) != null) texts.add(nm.getNotification(100).extras.getString(Notification.EXTRA_TEXT));
        }
        // With three apps the progress is the done count over three, truncated: 0/3, 1/3 and 2/3
        // give 0%, 33% and 66%, and the finished text replaces 100%.
        assertEquals(Arrays.asList("0%", "33%", "66%", "批量提取完毕!"), new ArrayList<>(texts));

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first Back only toasts and keeps the activity; a second Back soon after finishes it.
        assertEquals("再按一次退出程序!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void job6_noNotificationWhenSwitchedOff() throws Exception {
        // With notificationBarSchedule off, the batch extract posts no notification at all.
        pref("notificationBarSchedule", false);
        start();
        selectAll();
        act(R.id.extract);
        confirm();
        toast("批量提取完毕!");
        assertEquals(0, shadowOf(a.getSystemService(NotificationManager.class)).size());
    }
}
