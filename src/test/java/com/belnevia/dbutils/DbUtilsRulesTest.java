/*
 * Checks the dbutils helpers under Robolectric: byte-size formatting, file copy, recursive delete
 * and size, relative-time wording, first-use flags, shell command results and fragment matching.
 * Each test works in its own TemporaryFolder or the per-test application context, so files and
 * stored flags do not leak from one test to the next. The two private helpers write and read whole
 * files, so the assertions compare exact contents.
 */
package com.belnevia.dbutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belnevia.dbutils.utils.BelneviaUtils;
import com.belnevia.dbutils.utils.DateUtils;
import com.belnevia.dbutils.utils.FileUtils;
import com.belnevia.dbutils.utils.ShellUtils;
import com.belnevia.dbutils.utils.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DbUtilsRulesTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so fixed names like
     * src.apk never collide.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creating the parent first lets callers pass nested paths such as sub/deeper/b.apk;
     * FileWriter replaces any existing content.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /**
     * Decodes with the platform default charset, which is enough for the ASCII contents written
     * here.
     */
    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sizeFormattingSwitchesUnitAt1024() {
        // 1023 stays in whole bytes with no decimals; from 1024 on, the value is divided down and
        // shown with two decimals, e.g. 1536 / 1024 = 1.5 gives 1.50KB.
        assertEquals("1023B", FileUtils.formatFileSizeToString(1023));
        assertEquals("1.00KB", FileUtils.formatFileSizeToString(1024));
        assertEquals("1.50KB", FileUtils.formatFileSizeToString(1536));
        assertEquals("1.00MB", FileUtils.formatFileSizeToString(1024 * 1024));
        assertEquals("1.00GB", FileUtils.formatFileSizeToString(1024L * 1024 * 1024));
    }

    @Test
    public void copyFileOverwritesOnlyWhenAsked() throws IOException {
        File src = write(tmp.newFile("src.apk"), "new");
        File dest = write(tmp.newFile("dest.apk"), "old");

        // dest already exists, so a copy without overwrite must refuse and leave old untouched.
        assertFalse(FileUtils.copyFile(src, dest, false));
        assertEquals("old", read(dest));
        assertTrue(FileUtils.copyFile(src, dest, true));
        assertEquals("new", read(dest));
        // A missing parent folder is created.
        File nested = new File(tmp.getRoot(), "a/b/c.apk");
        assertTrue(FileUtils.copyFile(src, nested, false));
        assertEquals("new", read(nested));
        // A missing source fails even when overwriting is allowed.
        assertFalse(FileUtils.copyFile(new File(tmp.getRoot(), "missing"), dest, true));
    }

    @Test
    public void deleteRemovesFolderTree() throws IOException {
        File dir = tmp.newFolder("export");
        write(new File(dir, "a.apk"), "12345");
        write(new File(dir, "sub/deeper/b.apk"), "123");
        // Sizes are summed through subfolders: 5 bytes in a.apk plus 3 in sub/deeper/b.apk gives
        // 8.
        assertEquals(8, FileUtils.getFileSize(dir));

        assertTrue(FileUtils.delete(dir.getAbsolutePath()));
        assertFalse(dir.exists());
        // A path that no longer exists reports size 0 rather than failing.
        assertEquals(0, FileUtils.getFileSize(dir));
    }

    @Test
    public void humanIntervalNamesTheLargestUnit() {
        long now = System.currentTimeMillis();
        long minute = 60_000L, day = 24 * 60 * minute;
        // An interval under a minute, here 10 seconds, gives the fixed word rather than a count.
        assertEquals("刚刚", DateUtils.humanInterval(new Date(now - 10_000)));
        assertEquals("5分钟前", DateUtils.humanInterval(new Date(now - 5 * minute - 1000)));
        assertEquals("3小时前", DateUtils.humanInterval(new Date(now - 3 * 60 * minute - 1000)));
        assertEquals("2天前", DateUtils.humanInterval(new Date(now - 2 * day - 1000)));
        // 61 days is reported as 2 months, and 800 days, about 2.2 years, as 2 years, so only the
        // whole count of the largest unit reached is shown.
        assertEquals("2个月前", DateUtils.humanInterval(new Date(now - 61 * day)));
        assertEquals("2年前", DateUtils.humanInterval(new Date(now - 800 * day)));
    }

    @Test
    public void functionIsFirstOpenOncePerKey() {
        Context context = RuntimeEnvironment.getApplication();
        // The first query for a key returns true and marks it, so a second call with the same key
        // is false while an unseen key still starts true; Robolectric gives each test a new
        // application, so the flag starts unset.
        assertTrue(BelneviaUtils.isFunctionFirstOpen(context, "sorting_way"));
        assertFalse(BelneviaUtils.isFunctionFirstOpen(context, "sorting_way"));
        assertTrue(BelneviaUtils.isFunctionFirstOpen(context, "other"));
    }

    @Test
    public void execCommandCollectsOutputAndExitCode() {
        // Standard output and standard error are captured separately, and the trailing newline of
        // each echo is absent from the stored messages.
        ShellUtils.CommandResult ok = ShellUtils.execCommand("echo hello; echo warn >&2", false);
        assertTrue(ok.isSuccessful());
        assertEquals("hello", ok.successMsg);
        assertEquals("warn", ok.errorMsg);

        // The shell's exit status, here 3 from exit, is kept in result; ls writes its complaint to
        // standard error, so errorMsg is not empty.
        ShellUtils.CommandResult failed = ShellUtils.execCommand("ls /no/such/dir; exit 3", false);
        assertFalse(failed.isSuccessful());
        assertEquals(3, failed.result);
        assertFalse(failed.errorMsg.isEmpty());
    }

    @Test
    public void containsMatchesAnyFragment() {
        // contains is true when the text holds at least one of the fragments; the last sample has
        // no slash, question mark or space.
        String[] forbidden = {"/", "?", " "};
        assertTrue(StringUtils.contains("a b", forbidden));
        assertTrue(StringUtils.contains("what?", forbidden));
        assertFalse(StringUtils.contains("&n_&vn_&vc", forbidden));
    }
}
