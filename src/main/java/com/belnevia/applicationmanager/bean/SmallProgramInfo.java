package com.belnevia.applicationmanager.bean;

/**
 * One tool in the widgets grid. icon is a drawable resource id; tagClass is the activity it opens.
 */
public class SmallProgramInfo {
    private final String title;
    private final String description;
    private final int icon;
    private final Class<?> tagClass;

    public SmallProgramInfo(String title, String description, int icon, Class<?> tagClass) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.tagClass = tagClass;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }

    public Class<?> getTagClass() {
        return tagClass;
    }
}
