/*
 * Robolectric tests of sharing photos through the app's asset content provider. sharedUri unwraps
 * the started chooser into its ACTION_SEND intent and returns the image stream. The share tests
 * then open that URI through the ContentResolver and compare its bytes with the asset itself.
 * Other tests query the provider's metadata columns and MIME type, and check the message of the
 * FileNotFoundException for a missing asset.
 */
package com.mivorio.dev759040.app897597;

import static com.mivorio.dev759040.app897597.TestSupport.ASSET_DIR;
import static com.mivorio.dev759040.app897597.TestSupport.assetBytes;
import static com.mivorio.dev759040.app897597.TestSupport.chooseFromContextMenu;
import static com.mivorio.dev759040.app897597.TestSupport.idleUntilPhotosShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {
    /**
     * The provider's base URI; appending a path under ASSET_DIR forms a photo's URI.
     */
    private static final String PROVIDER = "content://com.mivorio.dev759040.app897597.provider.FileAssetProvider/";
    /**
     * Opens and queries the provider's URIs through the test application's resolver.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The stream of the ACTION_SEND chooser that the activity started.
     */
    private static Uri sharedUri(Activity activity) {
        // Takes the oldest started activity not yet read, so each call consumes one share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type is fixed to JPEG, matching the .jpg assets that are shared.
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void gridSharesThePhotoThroughTheProvider() throws Exception {
        Gallery186381 activity = Robolectric.buildActivity(Gallery186381.class).setup().get();
        idleUntilPhotosShown(activity);

        // Child 5 of the grid is the sixth photo, photo_06.jpg, and it is long-pressed for its
        // context menu.
        chooseFromContextMenu(((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(5), "Share");

        Uri uri = sharedUri(activity);
        assertEquals(Uri.parse(PROVIDER + ASSET_DIR + "photo_06.jpg"), uri);
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(assetBytes("photo_06.jpg"), in.readAllBytes());
        }
        try (AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
             InputStream in = typed.createInputStream()) {
            assertArrayEquals(assetBytes("photo_06.jpg"), in.readAllBytes());
        }
    }

    @Test
    public void viewerSharesTheCurrentPhoto() throws Exception {
        // Position 3 is photo_04.jpg, since positions start at zero.
        Gallery186381_Content activity = ViewerTest.openViewer(3).get();
        idleUntilPhotosShown(activity);

        // The photo is shared once from the options menu and once from the page's context menu,
        // and both must name the current page's photo.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.share, 0);
        assertEquals(Uri.parse(PROVIDER + ASSET_DIR + "photo_04.jpg"), sharedUri(activity));
        chooseFromContextMenu(ViewerTest.page(activity, 3).findViewById(R.id.photo), "Share");
        assertEquals(Uri.parse(PROVIDER + ASSET_DIR + "photo_04.jpg"), sharedUri(activity));
    }

    @Test
    public void queryGivesNameSizeTypeAndDataWhereTheSizeIsKnown() throws Exception {
        Uri photo = Uri.parse(PROVIDER + ASSET_DIR + "photo_01.jpg");
        // A null projection asks for every column the provider offers.
        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            assertArrayEquals(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}, cursor.getColumnNames());
            cursor.moveToFirst();
            assertEquals("photo_01.jpg", cursor.getString(0));
            // The SIZE column must equal the asset's byte count.
            assertEquals(assetBytes("photo_01.jpg").length, cursor.getLong(1));
            assertEquals("image/jpeg", cursor.getString(2));
            // DATA holds the bare file name, not a full path.
            assertEquals("photo_01.jpg", cursor.getString(3));
        }
        assertEquals("image/jpeg", resolver.getType(photo));

        // For a file that cannot be found, SIZE is left out of the columns while name, type and
        // data remain.
        try (Cursor cursor = resolver.query(Uri.parse(PROVIDER + "none.jpg"), null, null, null, null)) {
            assertArrayEquals(new String[]{OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}, cursor.getColumnNames());
        }
    }

    @Test
    public void missingAssetIsReportedWithItsUri() {
        // An asset path that does not exist under ASSET_DIR.
        Uri missing = Uri.parse(PROVIDER + ASSET_DIR + "none.jpg");
        FileNotFoundException e = assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(missing));
        // The message carries the full content URI, not only the asset path.
        assertEquals("Unable to open file: " + missing, e.getMessage());
    }
}
