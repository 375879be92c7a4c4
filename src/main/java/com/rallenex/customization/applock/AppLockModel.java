/*
 * Holds one launcher activity's entry in the app-lock list: its label, package, activity name,
 * selection flag and a session state. Two entries count as equal when both package and launcher
 * activity name match ignoring case, so label, selection and session state play no part when lists
 * are checked for duplicates.
 */
package com.rallenex.customization.applock;

public class AppLockModel {
    private SessionState sessionState;

    enum SessionState {
        SESSION_STARTED, BACKGROUND, COMPLETED
    }

    private String appName;
    private String appPackageName = "";
    private boolean isSelected;
    String launcherName = "";

    public AppLockModel(String appPackageName, String appName, boolean isSelected, String launcherName) {
        this.appPackageName = appPackageName;
        this.isSelected = isSelected;
        this.appName = appName;
        this.launcherName = launcherName;

    }

    @Override
    public boolean equals(Object object)
    {
        boolean
                isEqual= false;
        if (object instanceof AppLockModel)
        {
            // Example: package "Com.A" with activity ".Main" equals package "com.a" with activity
            // ".main", even if their labels differ.
            isEqual=( this.appPackageName.toLowerCase().equals(((AppLockModel) object).getAppPackageName().toLowerCase()) && this.launcherName.equalsIgnoreCase(((AppLockModel) object).getLauncherName()));
        }
        return isEqual;
    }
    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        // Returns the package name trimmed, or an empty string when it is null.
        return (appPackageName != null) ? appPackageName.trim() : "";
    }

    public String getLauncherName() {
        return launcherName;
    }

    SessionState getSessionState() {
        return sessionState;
    }
    public boolean isSelected() {
        return isSelected;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setLauncherName(String launcherName) {
        this.launcherName = launcherName;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    void setSessionState(SessionState sessionState) {
        this.sessionState = sessionState;
    }

}
