/*
 * Plain JUnit checks of string helpers, the name comparator and the shell command builder, run
 * without Robolectric. Shell.Command joins its parts with single spaces and single-quotes the last
 * one when there are several. ShizukuShell's exec here runs on the host, and its result exposes
 * stdout, stderr and success separately.
 */
package com.belnevia.applicationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnevia.applicationmanager.bean.AppBaseInfo;
import com.belnevia.applicationmanager.shizuku.Shell;
import com.belnevia.applicationmanager.shizuku.ShizukuShell;
import com.belnevia.applicationmanager.sort.AppByName;
import com.belnevia.applicationmanager.utils.StringUtils;
import com.github.promeg.pinyinhelper.Pinyin;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ShellAndStringRulesTest {

    @Test
    public void containsIgnoreCase_emptyKeyMatchesAndCaseIsIgnored() {
        // An empty key matches every name.
        assertTrue(StringUtils.containsIgnoreCase("Notes", ""));
        assertTrue(StringUtils.containsIgnoreCase("Notes", "nOT"));
        assertFalse(StringUtils.containsIgnoreCase("Notes", "x"));
    }

    @Test
    public void appByName_ordersNamesThatShareTheFirstLetter() {
        List<AppBaseInfo> apps = new ArrayList<>();
        // Two names start with N and two Chinese names share the pinyin initial X, so the sort key
        // alone cannot order them.
        for (String name : new String[]{"小说", "Notes", "相机", "Nav"}) {
            AppBaseInfo info = new AppBaseInfo();
            info.setName(name);
            info.setNameSort(Pinyin.toPinyin(name.charAt(0)).toUpperCase());
            apps.add(info);
        }
        apps.sort(new AppByName(true));
        // Within one initial the expected order is Nav before Notes, and the camera app before the
        // novel app.
        assertEquals("[Nav, Notes, 相机, 小说]", apps.stream().map(AppBaseInfo::getName).collect(Collectors.toList()).toString());
    }

    @Test
    public void command_joinsPartsWithSingleSpacesAndQuotesTheLast() {
        // The trailing space of the first part is not doubled, and the last part is quoted.
        assertEquals("pm enable 'a.b'", new Shell.Command("pm enable ", "a.b").toString());
        // The embedded quote becomes '\'' so the path with a space stays one argument.
        assertEquals("pm install -r '/a b/x'\\''y.apk'", new Shell.Command("pm", "install -r ", "/a b/x'y.apk").toString());
        // A single part is passed through unquoted.
        assertEquals("am force-stop a.b", new Shell.Command("am force-stop a.b").toString());
    }

    @Test
    public void exec_success_readsStdout() {
        // Because the argument is quoted, the double space, ";" and "$(id)" come back literally,
        // with no substitution.
        Shell.Result result = ShizukuShell.getInstance().exec(new Shell.Command("echo", "a  b;$(id)"));
        assertTrue(result.isSuccessful());
        assertEquals("a  b;$(id)\n", result.out);
    }

    @Test
    public void exec_failure_readsStderr() {
        // A single unquoted part runs as shell code: the redirect sends the text to stderr, and
        // exit code 3 marks the result unsuccessful.
        Shell.Result result = ShizukuShell.getInstance().exec(new Shell.Command("echo oops >&2; exit 3"));
        assertFalse(result.isSuccessful());
        assertEquals("oops\n", result.err);
    }
}
