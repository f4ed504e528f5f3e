/*
 * Reads the display mode from an integer resource, so resource qualifiers can vary it.
 */
package com.mivorio.dev759040.app897597;

import android.content.Context;

public final class AppConfig {
    private AppConfig() {
    }

    public static int getDisplayMode(Context context) {
        return context.getResources().getInteger(R.integer.display_mode);
    }
}
