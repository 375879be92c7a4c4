/*
 * Mutable holder for one launch target. The setters store values unchecked, and each field is set
 * on its own, so one may be filled while the other is still null.
 */
package com.rallenex.controlpad;

/**
 * Package and activity class of a utility app (clock, calendar, recorder, camera) that a control
 * pad button opens. Both stay null until an installed app is found.
 */
public class UtilityAppsModel {
    private String mPackageName;
    private String mClassName;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        mClassName = className;
    }
}
