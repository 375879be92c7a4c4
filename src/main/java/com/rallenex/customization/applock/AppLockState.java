/*
 * Value object posted on the event bus. The constructor fixes the package and checked state, and
 * categoryName can be attached afterwards through its setter.
 */
package com.rallenex.customization.applock;

/**
 * Event posted on the event bus when the app lock state changes. A null package name stands for
 * the global app lock switch; otherwise it names the app whose lock was checked or unchecked.
 */
public class AppLockState {
    private String packageName;
    private boolean isChecked;
    private String categoryName;

    public AppLockState(String packageName, boolean isChecked) {
        this.packageName = packageName;
        this.isChecked = isChecked;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
