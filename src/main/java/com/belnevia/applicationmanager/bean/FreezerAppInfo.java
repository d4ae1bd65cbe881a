/*
 * Immutable record holding a disabled app's icon as a Bitmap, its display name and its package
 * name, set by the constructor and only read afterwards.
 */
package com.belnevia.applicationmanager.bean;

import android.graphics.Bitmap;

/**
 * One disabled app in the freezer list.
 */
public class FreezerAppInfo {
    private final Bitmap icon;
    private final String name;
    private final String packageName;

    public FreezerAppInfo(Bitmap icon, String name, String packageName) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
