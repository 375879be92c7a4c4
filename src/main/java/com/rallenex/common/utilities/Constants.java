/*
 * Holds app-wide static values: the walkthrough's icon-shape labels, whose positions double as
 * saved shape ids, and one mutable flag shared by the whole process.
 */
package com.rallenex.common.utilities;

/**
 * Every member is static and is used through the class itself.
 */
public class Constants {

    /**
     * Icon shapes offered by the walkthrough. A position below the last is saved as the icon-shape
     * id, so the order follows CustomizationConstants (0 default, 1 square, 2 squircle, 3 circle,
     * 4 teardrop); the last entry is preselected and keeps the current shape.
     */
    public static final String[] WALK_THROUGH_ICON_PACK_LIST = {
            "System default",
            "Square",
            "Squircle",
            "Circle",
            "Teardrop",
            "Keep current shape"
    };

    /**
     * Mutable process-wide flag: false until the theme store has resumed once after an entry
     * point reset it.
     */
    public static boolean IS_RESUMED;
}
