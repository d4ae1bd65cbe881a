package com.belnevia.applicationmanager.shizuku;

public class Shell {

    /**
     * A command line built from parts joined by single spaces. Callers pass parts such as
     * "pm enable " with their own trailing space, so no second space is added after those.
     * Given more than one part, the last (a package name or a path) is single-quoted, with '\''
     * for a quote inside it, so that spaces or shell characters in it stay one argument. A single
     * part is a whole command line and stays as written.
     */
    public static class Command {
        private final String command;

        public Command(String... parts) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                    sb.append(' ');
                }
                sb.append(i > 0 && i == parts.length - 1 ? "'" + parts[i].replace("'", "'\\''") + "'" : parts[i]);
            }
            command = sb.toString();
        }

        @Override
        public String toString() {
            return command;
        }
    }

    /**
     * What a command printed to stdout and stderr, and its exit code (0 is success).
     */
    public static class Result {
        private final int code;
        public final String out;
        public final String err;

        public Result(int code, String out, String err) {
            this.code = code;
            this.out = out;
            this.err = err;
        }

        public boolean isSuccessful() {
            return code == 0;
        }
    }
}
