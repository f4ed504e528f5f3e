/*
 * Robolectric tests of the set-as-wallpaper flow from the photo grid and from the viewer. setUp
 * registers MediaStoreStandIn under the MediaStore authority, and it records each inserted file
 * path. assertChooserFor uses those recorded paths to check three things: the chooser's
 * ACTION_ATTACH_DATA intent points at the last inserted row, the copy's bytes match the asset, and
 * the latest broadcast asks the media scanner to scan that copy. The other tests cover the storage
 * permission request and rationale, devices where wallpaper is restricted, the fallback to the
 * picker or WallpaperManager when no chooser resolves, and a WallpaperManager whose setStream
 * fails.
 */
package com.mivorio.dev759040.app897597;

import static com.mivorio.dev759040.app897597.TestSupport.assetBytes;
import static com.mivorio.dev759040.app897597.TestSupport.assetColour;
import static com.mivorio.dev759040.app897597.TestSupport.centre;
import static com.mivorio.dev759040.app897597.TestSupport.chooseFromContextMenu;
import static com.mivorio.dev759040.app897597.TestSupport.idleUntilPhotosShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallpaperTest {
    /**
     * Used both to grant and to compare against the requested permissions with assertArrayEquals,
     * so its length and order must match what the app asks for.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Replaced before every test by setUp, so the paths that assertChooserFor reads hold only the
     * current test's inserts.
     */
    private MediaStoreStandIn media;

    /**
     * The host's part: Robolectric has no media provider. Image rows by file path.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The row id of an entry is its index plus one, the same id that insert appends. Entries
         * are never removed because delete does nothing.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds a single value, the id, and args[0] is compared with every stored
            // path. For example, with paths ["a", "b", "a"] and args[0] "a", the cursor holds ids
            // 1 and 3.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.size(); i++) {
                if (paths.get(i).equals(args[0])) {
                    cursor.addRow(new Object[]{i + 1});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the new list size, so the first insert returns id 1 and the second returns
            // id 2.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A device that fails to store the wallpaper.
     */
    @Implements(WallpaperManager.class)
    public static class UnwritableWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected void setStream(InputStream data) throws IOException {
            // Every setStream call fails, so the app's direct WallpaperManager path reports
            // failure instead of setting a bitmap.
            throw new IOException("no room for the wallpaper");
        }
    }

    @Before
    public void setUp() {
        // Returns the created provider instance so the tests can read its paths, while the app's
        // MediaStore calls reach the same object.
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private Gallery186381 openGrid() throws InterruptedException {
        // setup() runs the activity through its start-up lifecycle. Idling afterwards ensures the
        // grid has child views before gridItem reads them.
        Gallery186381 activity = Robolectric.buildActivity(Gallery186381.class).setup().get();
        idleUntilPhotosShown(activity);
        return activity;
    }

    private View gridItem(Gallery186381 activity, int position) {
        // getChildAt indexes the RecyclerView's attached child views in layout order.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position);
    }

    /**
     * The set-as chooser was started for the MediaStore row of the photo's copy, named so.
     */
    private void assertChooserFor(Activity activity, String photo, String copyName) throws IOException {
        // getNextStartedActivity consumes the recorded intent, so two calls in a row check two
        // separate launches.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // paths.size() is the id that insert gave the last row, so this holds only if the app's
        // latest insert was this copy.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.paths.size()), setAs.getData());
        File copy = new File(media.paths.get(media.paths.size() - 1));
        // A second copy in the same test gets a new name: first wallpaper.jpg, then
        // wallpaper1.jpg, as the viewer and permission tests show.
        assertEquals(copyName, copy.getName());
        assertArrayEquals(assetBytes(photo), Files.readAllBytes(copy.toPath()));
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        // Only the latest broadcast is checked, so the scan request must come after any other
        // broadcast the flow sends.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
    }

    private static void assertPermissionDialogShown(Activity activity) {
        // The shadow records a permission request as a started activity. Consuming it here lets
        // later getNextStartedActivity calls see only what follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void gridContextMenuSetsThePhotoAsWallpaper() throws Exception {
        // With the permission already granted, the menu choice goes straight to the chooser
        // without a request.
        shadowOf(application).grantPermissions(STORAGE);
        Gallery186381 activity = openGrid();

        // Grid positions count from zero while asset names count from 01, so position 3 is
        // photo_04.jpg.
        chooseFromContextMenu(gridItem(activity, 3), "Set as wallpaper");

        assertChooserFor(activity, "photo_04.jpg", "wallpaper.jpg");
    }

    @Test
    public void viewerMenusSetThePhotoAsWallpaperUnderNewNames() throws Exception {
        shadowOf(application).grantPermissions(STORAGE);
        Gallery186381_Content activity = ViewerTest.openViewer(2).get();
        idleUntilPhotosShown(activity);

        // The options menu and then the page's context menu each make a copy, so the second copy
        // is wallpaper1.jpg.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.set_as_wallpaper, 0);
        assertChooserFor(activity, "photo_03.jpg", "wallpaper.jpg");
        chooseFromContextMenu(ViewerTest.page(activity, 2).findViewById(R.id.photo), "Set as wallpaper");
        assertChooserFor(activity, "photo_03.jpg", "wallpaper1.jpg");
    }

    @Test
    public void storagePermissionIsAskedForThenApplies() throws Exception {
        Gallery186381 grid = openGrid();
        chooseFromContextMenu(gridItem(grid, 1), "Set as wallpaper");
        assertArrayEquals(STORAGE, shadowOf(grid).getLastRequestedPermission().requestedPermissions);
        assertPermissionDialogShown(grid);
        // The app uses request code 2. A denial starts nothing, which the assertNull checks
        // because the request itself was already consumed.
        grid.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(grid).getNextStartedActivity());
        grid.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertChooserFor(grid, "photo_02.jpg", "wallpaper.jpg");

        // Where the system says so, the viewer explains first, and asks on the positive button.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // With the rationale flag set, the viewer shows an explanation dialog, and only its
        // positive button triggers the request.
        Gallery186381_Content viewer = ViewerTest.openViewer(4).get();
        idleUntilPhotosShown(viewer);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the request is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        assertPermissionDialogShown(viewer);
        viewer.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // media.paths spans both activities, and the grid already made wallpaper.jpg in this test,
        // so this copy is wallpaper1.jpg.
        assertChooserFor(viewer, "photo_05.jpg", "wallpaper1.jpg");
    }

    @Test
    public void restrictedDeviceOffersNoWallpaper() throws Exception {
        // With wallpaper unsupported, DeviceCheck reports a restriction, the viewer omits the menu
        // item, and the long-press list has one entry.
        shadowOf(WallpaperManager.getInstance(application)).setIsWallpaperSupported(false);
        assertTrue(DeviceCheck.isWallpaperRestricted());
        Gallery186381_Content activity = ViewerTest.openViewer(0).get();
        idleUntilPhotosShown(activity);

        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        View photo = ViewerTest.page(activity, 0).findViewById(R.id.photo);
        assertTrue(photo.performLongClick());
        assertEquals(1, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

        // Supported but not allowed is also a restriction, so either condition alone is enough.
        shadowOf(WallpaperManager.getInstance(application)).setIsWallpaperSupported(true);
        shadowOf(WallpaperManager.getInstance(application)).setIsSetWallpaperAllowed(false);
        assertTrue(DeviceCheck.isWallpaperRestricted());
    }

    @Test
    public void withoutAChooserThePickerOrWallpaperManagerTakesOver() throws Exception {
        shadowOf(application).grantPermissions(STORAGE);
        // With checkActivities on, starting an intent that nothing resolves throws, and the app
        // then sets the bitmap itself through WallpaperManager.
        shadowOf(application).checkActivities(true);
        Gallery186381 activity = openGrid();

        chooseFromContextMenu(gridItem(activity, 4), "Set as wallpaper");
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(application)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(assetColour("photo_05.jpg"), centre(wallpaper));
        // No toast yet: "Wallpaper set" appears only after the ACTION_WALLPAPER_CHANGED broadcast
        // is handled on the main looper.
        assertNull(ShadowToast.getLatestToast());
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        // Once ACTION_SET_WALLPAPER resolves, the app launches that picker instead of writing the
        // bitmap.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(picker, new android.content.pm.ResolveInfo());
        chooseFromContextMenu(gridItem(activity, 0), "Set as wallpaper");
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = UnwritableWallpaper.class)
    public void wallpaperThatCantBeSetIsReported() throws Exception {
        shadowOf(application).grantPermissions(STORAGE);
        shadowOf(application).checkActivities(true);
        Gallery186381 activity = openGrid();

        chooseFromContextMenu(gridItem(activity, 2), "Set as wallpaper");
        // The failure toast appears at once, and the later broadcast adds none, so the count stays
        // at 1.
        assertEquals("Could not set the wallpaper", ShadowToast.getTextOfLatestToast());
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
