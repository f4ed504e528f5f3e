package com.mivorio.dev759040.app897597;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the tests: the host's main loop and the placeholder photos.
 */
final class TestSupport {
    static final String ASSET_DIR = "Gallery186381/gallery_897597_759040_186381/";

    private TestSupport() {
    }

    /**
     * Runs the main loop until the condition holds, while the app decodes in the background.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Runs the main loop until every photo view of the screen shows its photo, so that no
     * decoding is left waiting on the main loop when the test ends.
     */
    static void idleUntilPhotosShown(Activity activity) throws InterruptedException {
        idleUntil(() -> photosShown(activity.getWindow().getDecorView()));
    }

    private static boolean photosShown(View view) {
        if (view instanceof ImageView && view.getTag() instanceof String) {
            return ((ImageView) view).getDrawable() != null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!photosShown(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Long-presses the view and picks the item of that title from the context menu shown.
     */
    static void chooseFromContextMenu(View view, String title) {
        assertTrue(view.performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + title + " in the context menu");
    }

    static byte[] assetBytes(String file) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(ASSET_DIR + file)) {
            return in.readAllBytes();
        }
    }

    /**
     * The colour at the centre of the photo, as BitmapFactory decodes the asset.
     */
    static int assetColour(String file) throws IOException {
        byte[] bytes = assetBytes(file);
        return centre(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    static int centre(Drawable drawable) {
        return centre(((BitmapDrawable) drawable).getBitmap());
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
