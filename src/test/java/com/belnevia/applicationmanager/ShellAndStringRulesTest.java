package com.belnevia.applicationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnevia.applicationmanager.shizuku.Shell;
import com.belnevia.applicationmanager.shizuku.ShizukuShell;
import com.belnevia.applicationmanager.utils.StringUtils;

import org.junit.Test;

public class ShellAndStringRulesTest {

    @Test
    public void containsIgnoreCase_emptyKeyMatchesAndCaseIsIgnored() {
        assertTrue(StringUtils.containsIgnoreCase("Notes", ""));
        assertTrue(StringUtils.containsIgnoreCase("Notes", "nOT"));
        assertFalse(StringUtils.containsIgnoreCase("Notes", "x"));
    }

    @Test
    public void command_joinsPartsWithSingleSpacesAndQuotesTheLast() {
        assertEquals("pm enable 'a.b'", new Shell.Command("pm enable ", "a.b").toString());
        assertEquals("pm install -r '/a b/x'\\''y.apk'", new Shell.Command("pm", "install -r ", "/a b/x'y.apk").toString());
        assertEquals("am force-stop a.b", new Shell.Command("am force-stop a.b").toString());
    }

    @Test
    public void exec_success_readsStdout() {
        Shell.Result result = ShizukuShell.getInstance().exec(new Shell.Command("echo", "a  b;$(id)"));
        assertTrue(result.isSuccessful());
        assertEquals("a  b;$(id)\n", result.out);
    }

    @Test
    public void exec_failure_readsStderr() {
        Shell.Result result = ShizukuShell.getInstance().exec(new Shell.Command("echo oops >&2; exit 3"));
        assertFalse(result.isSuccessful());
        assertEquals("oops\n", result.err);
    }
}
