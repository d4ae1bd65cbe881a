// Stand-in for rikka.shizuku.Shizuku (dev.rikka.shizuku:api). The real class talks to the Shizuku
// service, a privileged host app that cannot run here; this one holds only the member the project
// calls and starts the process with this machine's sh, as the running, permitted service would.
package rikka.shizuku;

import java.io.File;
import java.io.IOException;

public class Shizuku {

    public static Process newProcess(String[] cmd, String[] env, String dir) {
        try {
            return Runtime.getRuntime().exec(cmd, env, dir == null ? null : new File(dir));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
