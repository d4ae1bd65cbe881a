/*
 * Holds the data of one installed app as plain mutable fields, each with a getter and setter and
 * no checks, so a caller fills an instance field by field and readers see whatever was last set.
 * Unset fields keep Java defaults: null for the strings and the icon, 0 for the numbers and false
 * for the freeze flag.
 */
package com.belnevia.applicationmanager.bean;

import android.graphics.Bitmap;

/**
 * One installed app in the main list.
 */
public class AppBaseInfo {
    private String name;
    private String packageName;
    private String version;
    /**
     * Kept as text, not a number, so ordering by it as a string puts "10" before "9"; parse it
     * before any numeric comparison.
     */
    private String versionCode;
    private String path;//安装包路径
    private long lastUpdate;
    private int targetApi;
    /**
     * A long, so values beyond the int limit of about 2.1 billion still fit.
     */
    private long size;
    private String nameSort;//名称首字母,用于排序
    private boolean freeze;//是否已停用
    private Bitmap icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getTargetApi() {
        return targetApi;
    }

    public void setTargetApi(int targetApi) {
        this.targetApi = targetApi;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getNameSort() {
        return nameSort;
    }

    public void setNameSort(String nameSort) {
        this.nameSort = nameSort;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
