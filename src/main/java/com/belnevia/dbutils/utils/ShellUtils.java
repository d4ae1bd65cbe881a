/*
 * Runs shell commands by writing one line to a spawned su or sh process, then collects its stdout,
 * stderr and exit code in a CommandResult. The package helpers build pm commands and always run
 * them as root.
 */
package com.belnevia.dbutils.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ShellUtils {

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }

        public boolean isSuccessful() {
            // Exit code 0 counts as success; -1 marks a shell that never ran.
            return result == 0;
        }
    }

    /**
     * Runs the command in su when isRoot, else in sh. A shell that cannot start gives result -1
     * with the cause in errorMsg.
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            try (OutputStream os = process.getOutputStream()) {
                // Closing stdin after the single line lets the shell exit once the command
                // finishes, so waitFor can return.
                os.write((command + "\n").getBytes());
            }
            // stderr is read on its own thread so that neither pipe can fill and block the shell.
            StringBuilder error = new StringBuilder();
            InputStream errorStream = process.getErrorStream();
            Thread errorReader = new Thread(() -> read(errorStream, error));
            errorReader.start();
            StringBuilder success = new StringBuilder();
            read(process.getInputStream(), success);
            // Joining before waitFor ensures the error text is complete when the result is built.
            errorReader.join();
            return new CommandResult(process.waitFor(), success.toString(), error.toString());
        } catch (IOException | InterruptedException e) {
            return new CommandResult(-1, "", e.toString());
        } finally {
            // Runs on every path, including after a normal exit.
            if (process != null) process.destroy();
        }
    }

    private static void read(InputStream inputStream, StringBuilder builder) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with newlines and no trailing one, so output lines a and b
                // become "a\nb".
                if (builder.length() > 0) builder.append("\n");
                builder.append(line);
            }
        } catch (IOException ignored) {
        }
    }

    public static CommandResult enableApp(String packageName) {
        return execCommand("pm enable " + packageName, true);
    }

    public static CommandResult disableApp(String packageName) {
        return execCommand("pm disable-user " + packageName, true);
    }

    //路径加引号，防止空格或特殊字符被 shell 解析
    public static CommandResult installApk(String filePath) {
        // Each single quote becomes the four characters '\'' which close the quoted string, add a
        // literal quote and reopen it; -r replaces an installed package.
        return execCommand("pm install -r '" + filePath.replace("'", "'\\''") + "'", true);
    }

    public static CommandResult uninstallApk(String packageName) {
        return execCommand("pm uninstall " + packageName, true);
    }
}
