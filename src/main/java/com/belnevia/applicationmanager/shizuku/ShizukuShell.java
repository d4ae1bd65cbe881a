package com.belnevia.applicationmanager.shizuku;

import rikka.shizuku.Shizuku;

/**
 * Runs shell commands as a process of the Shizuku service, which has shell privileges.
 */
public class ShizukuShell {
    private static final ShizukuShell INSTANCE = new ShizukuShell();

    public static ShizukuShell getInstance() {
        return INSTANCE;
    }

    /**
     * Blocks until the command ends. If it cannot be started, the result fails with the error in err.
     */
    public Shell.Result exec(Shell.Command command) {
        try {
            Process process = Shizuku.newProcess(new String[]{"sh", "-c", command.toString()}, null, null);
            StringBuilder out = new StringBuilder();
            StringBuilder err = new StringBuilder();
            Thread outThread = IOUtils.writeStreamToStringBuilder(out, process.getInputStream());
            Thread errThread = IOUtils.writeStreamToStringBuilder(err, process.getErrorStream());
            int code = process.waitFor();
            outThread.join();
            errThread.join();
            return new Shell.Result(code, out.toString(), err.toString());
        } catch (Exception e) {
            return new Shell.Result(-1, "", e.toString());
        }
    }
}
