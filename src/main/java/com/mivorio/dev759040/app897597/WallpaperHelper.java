package com.mivorio.dev759040.app897597;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * From Gingerbread on, a photo is set as wallpaper through the system's "set as" chooser.
     */
    public static boolean requiresChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Whether the system's wallpaper picker can take over where no chooser resolves.
     */
    public static boolean canHandleWallpaper() {
        return MivorioApplication.getInstance().getPackageManager().resolveActivity(pickerIntent(), 0) != null;
    }

    public static void handleWallpaper(Activity activity) {
        activity.startActivity(pickerIntent());
    }

    private static Intent pickerIntent() {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}
