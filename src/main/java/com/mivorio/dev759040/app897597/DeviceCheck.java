package com.mivorio.dev759040.app897597;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceCheck {
    private DeviceCheck() {
    }

    /**
     * True where the device has no wallpaper or does not let apps set it (known from Android 7.0).
     */
    public static boolean isWallpaperRestricted() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && (!manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed());
    }
}
