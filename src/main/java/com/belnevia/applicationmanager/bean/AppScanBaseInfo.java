/*
 * Immutable record of one scanned package file, fixed by the constructor in the order isInstall,
 * path, icon, name, packageName, version, and afterwards only read through getters.
 */
package com.belnevia.applicationmanager.bean;

import android.graphics.drawable.Drawable;

/**
 * One package file found on storage. isInstall is a label shown as is (empty when installed).
 */
public class AppScanBaseInfo {
    private final String isInstall;
    private final String path;
    private final Drawable icon;
    private final String name;
    private final String packageName;
    private final String version;

    public AppScanBaseInfo(String isInstall, String path, Drawable icon, String name, String packageName, String version) {
        this.isInstall = isInstall;
        this.path = path;
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
        this.version = version;
    }

    /**
     * Returns the label string rather than a flag, so callers test the text, for example with
     * isEmpty().
     */
    public String isInstall() {
        return isInstall;
    }

    public String getPath() {
        return path;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }
}
