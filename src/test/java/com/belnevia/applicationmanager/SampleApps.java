package com.belnevia.applicationmanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a test: real APK files, built by aapt from a manifest alone, and the device's
 * package list that holds them.
 */
public final class SampleApps {

    /** Builds an APK of the given package under dir with Debian's aapt. */
    public static File apk(File dir, String packageName, String versionName, int versionCode) throws Exception {
        File manifest = new File(Files.createTempDirectory("manifest").toFile(), "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName + "\">"
                + "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"" + (20 + versionCode) + "\"/><application/></manifest>");
        File apk = new File(dir, packageName + ".apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed for " + packageName);
        manifest.delete();
        return apk;
    }

    /** Installs a user (or system) app whose base APK is a real file, as the device's package manager holds it. */
    public static PackageInfo install(File dir, String packageName, String label, String versionName, int versionCode, boolean system) throws Exception {
        File apk = apk(dir, packageName, versionName, versionCode);
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.versionName = versionName;
        pi.versionCode = versionCode;
        pi.lastUpdateTime = pi.firstInstallTime = 1_700_000_000_000L + versionCode * 86_400_000L;
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = packageName;
        ai.nonLocalizedLabel = label;
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        ai.targetSdkVersion = 20 + versionCode;
        ai.minSdkVersion = 21;
        ai.enabled = true;
        ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pi.applicationInfo = ai;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        return pi;
    }

    /** Runs the main looper until the app's worker threads have posted what the condition waits for (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
