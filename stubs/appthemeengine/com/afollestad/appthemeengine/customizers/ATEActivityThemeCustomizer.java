/*
 * Stand-in for the app-theme-engine library, which no registry serves here: only the member that
 * GenericWiseActivity implements. The library itself, which would call it, is not part of the app.
 */
package com.afollestad.appthemeengine.customizers;

public interface ATEActivityThemeCustomizer {

    /** The style resource the activity is to be themed with. */
    int getActivityTheme();
}
