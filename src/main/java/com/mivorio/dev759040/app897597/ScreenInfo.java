/*
 * Reads two screen facts: a boolean resource that decides whether grid columns adapt, and the
 * default display's width in pixels through WindowManager.
 */
package com.mivorio.dev759040.app897597;

import android.content.Context;
import android.view.WindowManager;

public final class ScreenInfo {
    private ScreenInfo() {
    }

    public static boolean shouldAdjustColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adjust_grid_columns);
    }

    /**
     * The display width, which Gallery186381 sizes its thumbnails from.
     */
    public static int getReferenceWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }
}
