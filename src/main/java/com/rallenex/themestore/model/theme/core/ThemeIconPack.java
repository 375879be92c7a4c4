/*
 * Carries an icon pack as a map from ComponentName to a string per component, along with an icon
 * container string and two scaling factors. The scaling defaults, 0.166f for icons and 0.08f for
 * the container, match the icon and icon container defaults in ThemeConfig.
 */
package com.rallenex.themestore.model.theme.core;

import android.content.ComponentName;

import java.util.Map;

public class ThemeIconPack {
    private String mIconContainer;
    private float mIconContainerScalingFactor = 0.08f;
    /**
     * The map is stored and returned as the same reference the setter received, so any later
     * change the caller makes to that map shows up here; it is null until set.
     */
    private Map<ComponentName, String> mIconPack;
    private float mIconScalingFactor = 0.166f;

    public String getIconContainer() {
        return this.mIconContainer;
    }

    public float getIconContainerScalingFactor() {
        return this.mIconContainerScalingFactor;
    }

    public Map<ComponentName, String> getIconPack() {
        return this.mIconPack;
    }

    public float getIconScalingFactor() {
        return this.mIconScalingFactor;
    }

    public void setIconContainer(String iconContainer) {
        this.mIconContainer = iconContainer;
    }

    public void setIconContainerScalingFactor(float iconContainerScalingFactor) {
        this.mIconContainerScalingFactor = iconContainerScalingFactor;
    }

    public void setIconPack(Map<ComponentName, String> iconPack) {
        this.mIconPack = iconPack;
    }

    public void setIconScalingFactor(float iconScalingFactor) {
        this.mIconScalingFactor = iconScalingFactor;
    }
}
