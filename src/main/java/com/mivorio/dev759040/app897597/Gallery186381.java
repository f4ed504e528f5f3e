/*
 * Shows a scrolling grid of square thumbnails for image assets listed in a string array resource,
 * and lets the user open, share or set each one as wallpaper. A tap starts a detail activity
 * located by class name with the item's position. A long press builds a context menu whose item id
 * is the adapter position, and onContextItemSelected routes it to sharing through a content
 * provider Uri or to applyWallpaper. For wallpaper, a storage permission check may defer the work
 * to onRequestPermissionsResult, using the remembered selectedPosition. applyWallpaper copies the
 * asset to a public Pictures folder, finds or creates its MediaStore entry and offers an "attach
 * data" chooser, or sets the wallpaper directly, using the wallpaperPending flag that the inner
 * broadcast receiver reads.
 */
package com.mivorio.dev759040.app897597;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery186381 extends MivorioActivity implements ItemClickListener {
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches it to
     * carry on with the wallpaper action.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Read by the rationale dialog's OK listener, so it is assigned before that dialog is shown.
     */
    int permissionRequestCode;
    PhotoAdapter adapter;
    /**
     * -1 means "not loaded yet"; onCreate fills it from AppConfig the first time.
     */
    int displayMode = -1;
    /**
     * Static so the static nested adapter and holder can read it; together with wallpaperEnabled
     * it decides which context menu entries exist and whether a menu is attached at all.
     */
    private static boolean shareEnabled = true;
    /**
     * Fixed once when the class loads; when false, the wallpaper entry is left out of the menu and
     * applyWallpaper returns at once.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isWallpaperRestricted();
    /**
     * Remembers the long-pressed position across the asynchronous permission request, so the grant
     * callback can apply the same image.
     */
    private int selectedPosition;
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();
    private int lastSelected = -1;
    /**
     * True only between a direct WallpaperManager call and the next wallpaper-changed broadcast or
     * a failure; the chooser path never sets it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both are computed in onCreate from the display size; until then they stay 0.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutMode = 1;  // 0 for list, 1 for grid

    private Uri copyImageToGallery(int currentPosition, boolean createUniqueFile) {
        Uri newUri = null;

        String imagePath = getImagePath(currentPosition);
        if (imagePath != "") {
            Uri uri = Uri.parse(imagePath);
            if (uri != null) {
                // For "Gallery186381/gallery_897597_759040_186381/sunset.png" this yields
                // "sunset.png".
                String mediaFilename = uri.getLastPathSegment();
                String fileNameStripped;
                // The extension keeps its dot, e.g. ".png", so asset names are expected to contain
                // a dot.
                String fileExtension = mediaFilename.substring(mediaFilename.lastIndexOf("."));
                if (createUniqueFile) {
                    if (mediaFilename != null && !"".equals(mediaFilename)) {
                        fileExtension = mediaFilename.substring(mediaFilename.lastIndexOf("."));
                        // Only the extension is kept from the original name; uniqueFileUri appends
                        // a counter when "wallpaper" plus the extension is taken.
                        fileNameStripped = "wallpaper";
                    } else {
                        fileNameStripped = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    if (mediaFilename != null && !"".equals(mediaFilename)) {
                        fileNameStripped = mediaFilename;
                    } else {
                        fileNameStripped = "image";
                        fileExtension = ".jpg";
                    }
                }
                File dirFile;
                // Make sure the save directory exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // From API 8 the public Pictures directory comes from the platform; older
                    // devices get the same layout built by hand from the storage root.
                    dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "blackpink update pc1");

                } else {
                    dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "blackpink update pc1");
                }
                if (!dirFile.exists()) {
                    // The result of mkdirs is not checked; if the folder cannot be made, opening
                    // the output file fails and the IOException branch below reports it.
                    dirFile.mkdirs();
                }
                String uniqueUriStr = dirFile.getAbsolutePath();
                if (uniqueUriStr != null) {
                    uniqueUriStr = uniqueFileUri(uniqueUriStr, fileNameStripped, fileExtension);
                }
                if (uniqueUriStr != null) {
                    newUri = Uri.parse(uniqueUriStr);
                }
                File destFile = null;
                if (newUri != null) {
                    destFile = new File(newUri.getPath());
                }
                if (destFile != null) {
                    // Copy the asset to external storage
                    try {
                        // openFd only works for assets stored uncompressed in the APK; otherwise
                        // it throws an IOException, which lands in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(imagePath), destFile);
                        // Force a scan of the new media.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The wallpaper failure message is shown even though this helper only
                        // copies the file.
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }

        }
        return newUri;
    }

    private static String uniqueFileUri(String directory, String fileStartName, String extension) {
        String uriStr;
        String fileName = fileStartName + extension;
        // Pass1 - First create file URI as starting point
        File file = new File(directory, fileName);
        int counter = 0;
        // Pass2 - check to see if file exists
        while (file.exists()) {
            counter++;
            fileName = fileStartName + counter + extension;
            file = new File(directory, fileName);
        }
        // Pass3 - Create the Uri
        uriStr = "file://" + directory + File.separator + fileName;
        return uriStr;
    }

    /**
     * Streams the asset into the file in 8 KB chunks, closes both streams in finally, and rethrows
     * any IOException to the caller after printing it.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File file) throws IOException {
        InputStream stream = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            stream = new BufferedInputStream(assetFile.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            int bytesRead;
            // read returns -1 at end of stream; bytesRead can be smaller than the buffer, so only
            // that many bytes are written.
            while ((bytesRead = stream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                // Closing the buffered output flushes its last partial buffer; without it the tail
                // of the image would not reach the file.
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to an asset-relative path by prefixing the fixed gallery folder, e.g.
     * "sunset.png" becomes "Gallery186381/gallery_897597_759040_186381/sunset.png". A blank array
     * entry yields an empty string, and a position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getImagePath(int pos) {
        String[] uris = getResources().getStringArray(R.array.Gallery186381_photo_files);
        String mediaPath;

        if (!"".equals(uris[pos])) {
            mediaPath = "Gallery186381/" + "gallery_897597" + "_" + "759040" + "_" + "186381" + "/" + uris[pos];
        } else {
            mediaPath = "";
        }
        return mediaPath;
    }

    /**
     * Sets the image at whichImage as wallpaper and returns at once when wallpaper use is
     * disabled. It is reached either straight from the context menu when permission is already
     * granted, or from the permission callback.
     */
    private void applyWallpaper(int whichImage) {

        if (!wallpaperEnabled) {
            return;
        }

        // From Android 2.3 (Gingerbread) on, or where required, the image is copied to a public location
        // and offered through a chooser; otherwise the wallpaper is set directly from the asset.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.requiresChooser()) {
            // Copy the image and use the chooser
            if (wallpaperEnabled) {
                String mediaFilename = getImagePath(whichImage);
                if (mediaFilename != "") {
                    // wallpaperEnabled is true here, so the copy is named "wallpaper" plus a
                    // counter rather than after the asset.
                    Uri newUri = copyImageToGallery(whichImage, wallpaperEnabled);
                    File destFile = null;
                    if (newUri != null) {
                        destFile = new File(newUri.getPath());
                    }
                    // Using the new Uri, query MediaStore to get the ID of the saved file.
                    Uri imgResLocationUri = null;
                    if (destFile != null) {
                        String destPath = destFile.getAbsolutePath();
                        String[] proj = {MediaStore.Images.Media._ID};
                        // Looks up the MediaStore row whose DATA column equals the copy's absolute
                        // path; a match gives a content Uri such as .../images/media/42.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                                MediaStore.Images.Media.DATA + "=? ", new String[]{destPath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            imgResLocationUri = Uri.withAppendedPath(baseUri, "" + id);
                        } else if (destFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, destPath);

                            imgResLocationUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // With no content Uri, for instance when the copy failed, nothing further
                    // happens and no message is shown.
                    if (imgResLocationUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the chooser list apps that
                        // can use the picture, such as a wallpaper setter; the read and write
                        // grant flags let the chosen app open the MediaStore Uri.
                        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                        String mimeType = "image/*";
                        setAs.setDataAndType(imgResLocationUri, mimeType);
                        setAs.putExtra("mimeType", mimeType);
                        setAs.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                        // Needed because the chooser is started as a new task from this activity.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // Chooser not present so try the long-hand way
                            if (WallpaperHelper.canHandleWallpaper()) {
                                WallpaperHelper.handleWallpaper(Gallery186381.this);
                            } else {
                                try {
                                    String imagePath = getImagePath(whichImage);
                                    if (imagePath != "") {
                                        try {
                                            // Set before the call so that the wallpaper-changed
                                            // broadcast that follows shows the success toast.
                                            this.wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(imagePath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                // setStream reads the whole asset; the finally block
                                                // closes the stream whether or not it succeeds.
                                                wallpaperManager.setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ex) {
                                            // Cleared on failure so a later wallpaper change by
                                            // another app does not show a success toast.
                                            this.wallpaperPending = false;
                                            Toast.makeText(Gallery186381.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ee) {
                                    // the user had not selected a photo don't try to set a wallpaper
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Set the wallpaper directly from the asset
            String imagePath = getImagePath(whichImage);
            if (imagePath != "") {
                try {
                    // Same direct path as the fallback above: the flag goes up before setStream
                    // and down again on an IOException.
                    this.wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(imagePath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(Gallery186381.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Opens the detail activity found by name in this package, passing the tapped position as
        // "index_position"; CLEAR_TOP reuses an existing instance on the back stack. If the class
        // is absent the click does nothing.
        try {
            final Class<?> detailActivityClass = Class.forName("com.mivorio.dev759040.app897597" + ".Gallery" + "186381" + "_Content");
            final Intent intent = new Intent(this, detailActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(Gallery186381.this, intent);
        } catch (ClassNotFoundException e1) {
            // ignore
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery186381_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a shared array resource, not from this class.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent is offered only when the current theme matches "material".
        return themeChecker.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id holds the adapter position, set by menu.add in
        // ThumbnailHolder.onCreateContextMenu. The group id picks the action: 1 is wallpaper, 3 is
        // share. RecyclerView.NO_POSITION comes from an unbound holder, so it is handed to the
        // superclass.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The field is set first because the dialog listener below reads it later,
                    // when the user taps OK.
                    permissionRequestCode = REQUEST_EXTERNAL_STORAGE;
                    selectedPosition = position;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // True when the user has denied the permission before without blocking
                        // further prompts; an explanation dialog then comes before the request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Only the positive button requests the permission;
                                            // the Cancel button shares this listener and falls
                                            // through the switch with no effect.
                                            ActivityCompat.requestPermissions(Gallery186381.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                        } else {
                            ActivityCompat.requestPermissions(Gallery186381.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                        }
                    } else {
                        // Permission already held, so the wallpaper is applied at once with the
                        // stored position.
                        applyWallpaper(selectedPosition);
                    }
                }
                return true;
            // No menu entry built in ThumbnailHolder uses group 2; it is consumed without action.
            case 2:
                return true;
            case 3:
                Intent intent = null;
                if (shareEnabled) {
                    if (shareEnabled) {
                        // The share type is always image/jpeg, whatever the asset's extension.
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String mediaFilename = getImagePath(position);

                        if (mediaFilename != "") {
                            // The stream Uri is the provider authority with the asset path
                            // appended, so the receiving app reads the image through that provider
                            // rather than from a file.
                            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev759040.app897597.provider.FileAssetProvider/" + mediaFilename));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                    return true;
                }
                // The selection counts as handled even when there was nothing to share.
                return true;
            default:
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy so the receiver lives as long as the
        // activity; it reacts to any wallpaper change, not only this app's.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // get the display mode if it is not set yet
        if (displayMode == -1) {
            displayMode = AppConfig.getDisplayMode(this);
        }
        setToolbarTitle(R.string.Gallery186381_activity_title);
        // initalise the recycler view
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // For a 1080x1920 screen: min(360, 640) = 360, 1080/360 = 3 columns, no remainder,
            // size stays 360. For 1920x1080: min(640, 360) = 360, 1920/360 = 5 with a remainder,
            // so 6 columns.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/thumbnailSize;
            if (columnCount < ((double) display.getWidth()/thumbnailSize)) {
                columnCount +=1 ;
            }
            // Recomputed so the columns fill the width exactly; in the 1920-wide example each cell
            // becomes 1920/6 = 320.
            thumbnailSize = display.getWidth()/columnCount;
            // improve performance - set this if the size of the RecycleView won't change
            recyclerView.setHasFixedSize(true);
            // Set layout manager
            switch (layoutMode) {
                case 0:
                    // Set linear layout
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // Set grid layout
                    layoutManager = new ColumnGridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // Create adapter
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // set the item decoration if required
            if (layoutMode == 1) {
                // Spacing is added only in grid mode; the list layout gets none.
                recyclerView.addItemDecoration(new SpaceItemDecoration(this, 4.0F));
            }
            // Set adapter on recycler view
            recyclerView.setAdapter(adapter);
        }

        // The ad is loaded on creation and again whenever onDelayedAdLoad fires.
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        // Load the advertisement.
        AdHelper.loadAd(this, adContainer);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        // Load the advertisement.
        AdHelper.loadAd(this, adContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position stored when the menu item was chosen, since the callback
                    // itself carries no position.
                    applyWallpaper(selectedPosition);
                }
                return;
            }
            default: {
                // Codes other than the storage request are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Toasts only for a change this activity started directly, then clears the flag so
            // later changes stay silent.
            if (Gallery186381.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery186381.this.wallpaperPending = false;
            }
        }
    }

    /**
     * The Adapter which passes the data efficiently to the RecyclerView
     */

    public static final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Builds one square thumbnail cell per entry of an array resource and forwards taps to the
         * given listener.
         */
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private int thumbnailSize;
        /**
         * This array lists the index thumbnails, while getImagePath reads a different array; a
         * position indexes both, so the two must keep the same order and length.
         */
        int photoArrayRes = R.array.Gallery186381_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private ItemClickListener clickListener;

        /**
         * Holds a reference to the inflater and cache in order to save calls to get them for each item
         *
         * @param context       the calling context / activity
         */
        public PhotoAdapter(final Context context, int size, final ItemClickListener itemClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // Read once here, so the item count is fixed for the adapter's lifetime.
            photoFiles = resources.getStringArray(photoArrayRes);
            thumbnailSize = size;
            clickListener = itemClickListener;
        }

        @Override
        public int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            if (holder != null) {
                if (holder.thumbnail != null) {
                    // Uses the same folder prefix as getImagePath, so a thumbnail and its full
                    // image share a folder.
                    final String mediaPath = "Gallery186381/gallery_897597_759040_186381/" + photoFiles[position];
                    final ThumbnailLoadTask task = new ThumbnailLoadTask(holder.thumbnail, mediaPath);
                    // The tag is set to the path before the cache lookup and is cleared only when
                    // a cached drawable is shown straight away; otherwise the view keeps the tag
                    // while the task it was given holds the same view and path.
                    holder.thumbnail.setTag(mediaPath);
                    BitmapDrawable img = imageCache.loadDrawable(mediaPath, task);
                    // Show the cached drawable right away if there is one
                    if (img != null) {
                        holder.thumbnail.setImageDrawable(img);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, as RecyclerView attaches the view
            // itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same size, so all cells are the same square.
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Holds a reference to the thumbnail ImageView
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * Holder for the icon thumbnail
             */
            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            /**
             * Attaches the tap listener, attaches a context menu only when sharing or wallpaper is
             * enabled, and sizes the thumbnail to size by size pixels.
             */
            public ThumbnailHolder(View itemView, int size, final ItemClickListener itemClickListener) {
                super(itemView);
                this.clickListener = itemClickListener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled){
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the holder is unbound;
                // it is passed on unchanged.
                if(clickListener != null)
                    clickListener.onItemClick(getAdapterPosition());
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, and the group ids 1 and 3 are the
                // cases onContextItemSelected switches on.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
