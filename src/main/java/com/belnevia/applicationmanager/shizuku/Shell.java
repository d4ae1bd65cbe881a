package com.belnevia.applicationmanager.shizuku;

public class Shell {

    /**
     * A command line built from parts joined by single spaces. Callers pass parts such as
     * "pm enable " with their own trailing space, so no second space is added after those.
     */
    public static class Command {
        private final String command;

        public Command(String... parts) {
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                    sb.append(' ');
                }
                sb.append(part);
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
