/*
 * Starts an intent from a given activity; a static helper never instantiated.
 */
package com.mivorio.dev759040.app897597;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
