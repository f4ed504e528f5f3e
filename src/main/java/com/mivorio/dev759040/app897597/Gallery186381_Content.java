/*
 * Shows a swipeable pager of photos that are read from app assets and listed in parallel resource
 * arrays of file names, titles and captions, with menus to toggle captions, share the current
 * photo or set it as wallpaper. The caption toggle lives in captionsVisible, which is saved across
 * recreation and pushed to page fragments through updateFragment and weak references kept by the
 * adapter. Setting a wallpaper always starts at requestStoragePermission, then reaches
 * applyWallpaper either at once or from the permission callback. applyWallpaper copies the asset
 * into public Pictures storage through copyImageToGallery and copyAssetToFile, then offers it to
 * other apps. wallpaperPending links the direct setStream fallback to the broadcast receiver that
 * confirms the change.
 */
package com.mivorio.dev759040.app897597;

import android.annotation.TargetApi;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the pager's page listener in onCreate, so caption state is reapplied to
 * pages as they scroll into view.
 */
public class Gallery186381_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int selectedIndex = -1;

	private boolean restorePosition = true;
	/**
	 * Computed once, when the instance is built; when false, the wallpaper menu entries are not
	 * shown and applyWallpaper does nothing.
	 */
	private boolean wallpaperEnabled = !DeviceCheck.isWallpaperRestricted();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;
	// Whether a call to SetWallpaper is currently pending. Pending means set,
	// but it's not yet known if it succeeded.
	private boolean wallpaperPending = false;

	/**
	 * A single instance is kept so that the same object registered in onCreate can be unregistered
	 * in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Field initializers run in order, so captionsDefault is already set here; onCreate then
	 * overwrites this from saved state or from the default.
	 */
	private boolean captionsVisible = captionsDefault;
	private ImageCache imageCache = null;
	/**
	 * Set to 2 in requestStoragePermission; onRequestPermissionsResult matches the literal 2.
	 */
	private int permissionRequestCode;

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery186381_activity_title);

		// A saved bundle means the activity is being recreated, so the caption toggle from the
		// earlier instance wins over the default.
		if (savedInstanceState != null) {
			// Restore instance state.
			captionsVisible = savedInstanceState.getBoolean(
					CAPTION_STATE_KEY_STRING, true);
		} else {
			captionsVisible = captionsDefault;
		}

		// This one cache is handed to every page fragment that getItem creates.
		imageCache = ImageCache.getInstance(this);

		IntentFilter wallpaperIntentFilter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		// Stays registered until onDestroy, so a wallpaper change that arrives while the activity
		// is in the background can still clear wallpaperPending.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
		// px, and the cast truncates any fraction.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		// restorePosition is always true here, so the launch position is always honored.
		if (restorePosition) {
			Bundle extras = getIntent().getExtras();
			int position = -1;
			if (extras != null) {
				// When the intent has no extras or no "index_position", the value stays -1 and the
				// pager stays on page 0; otherwise it jumps to that page without animation.
				position = extras.getInt("index_position", -1);
			}
			if (position != -1) {
				pager.setCurrentItem(position, false);
			}
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// The same ad load runs again from onDelayedAdLoad.
		AdHelper.loadAd(this, contentAdLayout, AdSettings.Placement.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdHelper.loadAd(this, contentAdLayout, AdSettings.Placement.CONTENT);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore instance state from a savedInstanceState.
		if (savedInstanceState != null) {
			// Restores the same key as onCreate; when the key is missing, captions default to
			// visible.
			captionsVisible = savedInstanceState.getBoolean(
					CAPTION_STATE_KEY_STRING, true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Key shared by onSaveInstanceState, onRestoreInstanceState and onCreate.
	 */
	final static String CAPTION_STATE_KEY_STRING = "CaptionState";

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save UI state changes to the savedInstanceState. This bundle will be
		// passed to onCreate if the process is killed and restarted.
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean(CAPTION_STATE_KEY_STRING,
					captionsVisible);
		}
	}

	/**
	 * Creates page fragments on demand and keeps a weak reference to each live one, so that
	 * onOptionsItemSelected can reach pages that are already built without recreating them.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Keyed by page position; entries are cleared but never removed, so a lookup can return a
		 * reference whose get() is null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<android.support.v4.app.Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Stays null when resources or any of the three arrays are null.
			Fragment fragment = null;
			Resources resources = getResources();
			if (resources != null) {
				String[] photo_files = resources
						.getStringArray(R.array.Gallery186381_photo_files);
				String[] photo_titles = resources
						.getStringArray(R.array.Gallery186381_photo_titles);
				String[] photo_captions = resources
						.getStringArray(R.array.Gallery186381_photo_captions);
				if (photo_files != null && photo_titles != null
						&& photo_captions != null) {
					// The three arrays are indexed in parallel, so titles and captions need at
					// least as many entries as files; the current caption toggle is passed in so a
					// newly built page matches it.
					fragment = PhotoViewerFragment.newInstance("Gallery186381/"
							+ "gallery_897597_759040_186381" + "/"
							+ photo_files[index], photo_titles[index],
							photo_captions[index], captionsVisible, imageCache);
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count comes only from the files array.
			return getResources().getStringArray(
					R.array.Gallery186381_photo_files).length;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Saving a WeakReference to each fragment.
			PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
			if (fragment != null)
			{
				// When this position already had a reference, it is cleared before being replaced,
				// so each position holds one current reference.
				WeakReference<Fragment> oldFragmentRef = fragmentRefs.get(position);
				if (oldFragmentRef != null)
					oldFragmentRef.clear();
				WeakReference<Fragment> fragmentRef = new WeakReference<android.support.v4.app.Fragment>(fragment);
				fragmentRefs.put(position, fragmentRef);
			}
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the weak reference when an item is destroyed.
			super.destroyItem(container, position, object);
			// Only clears the referent and leaves the key in the map; the caption loop then finds
			// null and skips that page.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null)
				fragmentRef.clear();
		}
	}

	/**
	 * Shows a toast only when this activity set wallpaperPending, so wallpaper changes made
	 * elsewhere show nothing.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				// Reset so that only the first broadcast after a pending set shows the toast.
				wallpaperPending = false;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void setContentView() {
		// The layout must supply the pager and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.photo_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery186381_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected int getDetailOverridesResId() {		
		// Maps the two unpinned detail styles to their pinned forms; any other style is returned
		// unchanged.
		int theme = super.getDetailOverridesResId();
		
		// Switching an unpinned override to its pinned counterpart.
		if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else // Else, if there is no image, simply change the 'pinned' attribute.
		if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
			theme = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return theme;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		// The parent is reachable only while the current theme matches "material".
		return themeChecker.matchesTheme(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are told apart by group (1 is wallpaper, 3 is share), and onContextItemSelected
		// dispatches on the group id, not the item id.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		final int WALLPAPER_ID = 0;
		final int SHARE_ID = 0;
		if (wallpaperEnabled) {
			menu.add(1, WALLPAPER_ID, 0,
					R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, SHARE_ID, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The page that is on screen now is the one the chosen action applies to.
		int index = pager.getCurrentItem();
		if(index == -1) {
			return super.onContextItemSelected(item);
		}
		// Group 2 has no item added in onCreateContextMenu; it is consumed as a no-op that returns
		// true.
		switch (item.getGroupId()) {
		case 1:
			if (wallpaperEnabled) {
				// Goes through the permission flow, which calls applyWallpaper itself once writing
				// is allowed.
				requestStoragePermission();
			}
			break;
		case 2:
			break;
		case 3:
			if (shareEnabled) {
				// createShareIntent returns null when sharing is off or the index has no file.
				Intent shareIntent = createShareIntent(index);
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		// Items from the inflated menu resource are removed according to the flags, so the
		// resource can always declare them.
		if (menu != null) {
			if (captionsDefault == false) {
				menu.removeItem(R.id.captions);
			}
			if (wallpaperEnabled == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Added in code with the R.id.share id, so onOptionsItemSelected handles it in the
			// same case as any share item.
			MenuItem menuItem = menu.add(0, R.id.share, 0,
					R.string.options_menu_share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				setShareIcon(menuItem);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		switch (menuId) {
		case R.id.share:
			Intent shareIntent = createShareIntent(pager.getCurrentItem());
			startActivity(shareIntent);
			return true;
		case R.id.set_as_wallpaper:
			requestStoragePermission();
			return true;
		case R.id.captions:
			// The page on screen gets an animated change; the other pages switch immediately in
			// the loop below.
			captionsVisible = !captionsVisible;
			int clickedIndex = pager.getCurrentItem();
			updateFragment(clickedIndex, captionsVisible, true);
			for (int iIndex = 0; iIndex < adapter.getCount(); iIndex++) {
				// Only pages whose fragments are still referenced are updated; pages built later
				// pick up captionsVisible through getItem.
				Fragment adapterFragment = adapter.fragmentRefs.get(iIndex) != null
						?
						adapter.fragmentRefs.get(iIndex).get()
						: null;
				PhotoViewerFragment fragment = (PhotoViewerFragment) adapterFragment;
				if (iIndex != clickedIndex) {
					if (fragment != null) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both the page being left and the next one (position + 1) are updated; on the last page
		// updateFragment ignores position + 1 because it equals getCount().
		updateFragment(position, captionsVisible, false);
		updateFragment(position + 1, captionsVisible, false);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public final void onPageSelected(int position) {
		pager.e = null;
		updateFragment(position, captionsVisible, false);
	}

	private void updateFragment(int index, boolean showCaption,
			boolean animateCaption) {
		// Out-of-range indices, including -1 and getCount(), are ignored.
		if (index >= 0 && index < adapter.getCount()) {
			// Returns the fragment already attached at that position, or builds one through
			// getItem; either way the weak reference map is refreshed.
			PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionVisible(showCaption, animateCaption);
			}
		}
	}

	/**
	 * Copies the whole asset in 8192-byte chunks; errors are logged and rethrown to the caller,
	 * and both streams are closed in finally.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		
		try {
			byte[] buffer = new byte[8192];
			int read;
			
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(file));
			
			// read returns -1 at end of stream, and only the bytes actually read are written,
			// because the last chunk is usually partial.
			while((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read); 
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}
	}
	
	private Uri copyImageToGallery(int index, boolean isForWallpaper) {
		String path = getImagePath(index);
		if (path != "") {
			// Retrieving the file URI. Extracting the last path segment to have the file name.
			Uri uri = Uri.parse(path);
			
			if (uri != null) {
				String fileName = "";
				String fileExtension = "";
				
				fileName = uri.getLastPathSegment();
				int extensionIndex = fileName.lastIndexOf(".");
				fileExtension = fileName.substring(extensionIndex);
				
				if (isForWallpaper) {
					// If the fileName has been retrieved properly, setting the fileExtension.
					if ((fileName != null) && (!"".equals(fileName))) {
						extensionIndex = fileName.lastIndexOf(".");
						fileExtension = fileName.substring(extensionIndex);
						// For wallpaper the base name is replaced but the extension is kept, so
						// "photo3.png" becomes "wallpaper.png", or "wallpaper1.png" when that name
						// is taken.
						fileName = "wallpaper";
					}
					else {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					}
				}
				else {
					if ((fileName == null) || ("".equals(fileName))) {
						fileName = "image";
						fileExtension = ".jpg";
					}
				}
				
				File picturesDirectory;
				// On Froyo and later the public Pictures directory comes from the platform API;
				// older builds build the same path under the external storage root.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
		            picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "blackpink update pc1");
		        } else {
		            //noinspection deprecation
		            picturesDirectory = new File(
		                    Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "blackpink update pc1");
		        }

				// mkdirs also creates any missing parent folders.
				if (!picturesDirectory.exists()) {
					picturesDirectory.mkdirs();
				}
				
				String picturesDirectoryPath = picturesDirectory.getAbsolutePath();
				if (picturesDirectoryPath != null) {
					String destinationURIString = uniqueFileUri(picturesDirectoryPath, fileName, fileExtension);
					Uri destinationURI = null;
					File destinationFile = null;
					if (destinationURIString != null) {
						destinationURI = Uri.parse(destinationURIString);
						if (destinationURI != null) {
							destinationFile = new File(destinationURI.getPath());
						}
					}
					
					if (destinationFile != null) {
						try {
							AssetManager assets = getResources().getAssets();
							AssetFileDescriptor afd = assets.openFd(path);
							copyAssetToFile(afd, destinationFile);
							
							// The scan request lets the copied file get a MediaStore row, which
							// applyWallpaper looks up next.
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationURI));
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
					// The URI is returned even when the copy failed and the toast was shown.
					return destinationURI;
				}
			}
		}
		return null;
	}

	/**
	 * Adds a counter to the base name until no file exists: when "wallpaper.jpg" exists it tries
	 * "wallpaper1.jpg", then "wallpaper2.jpg", and so on.
	 */
	private static String uniqueFileUri(String folderPath, String fileName,
			String fileExtension) {
		int attempts = 0;
		File file = new File(folderPath, fileName + fileExtension);
		while (file.exists()) {
			attempts++;
			file = new File(folderPath, fileName + Integer.toString(attempts)
					+ fileExtension);
		}
		return "file://" + folderPath + File.separator + file.getName();
	}

	/**
	 * Shares through a content URI under the app's FileAssetProvider authority with the asset path
	 * appended, with the type always "image/jpeg", and wraps it in a chooser; returns null when
	 * sharing is off or the path is empty.
	 */
	private Intent createShareIntent(final int index) {
		Intent intent = null;

		if (shareEnabled) {
			if (shareEnabled) {
				String path = getImagePath(index);
				if (path != "") {
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg"); 
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev759040.app897597.provider.FileAssetProvider/" + path));
				}
			}

			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Returns an empty string for an index outside the array or a blank entry; callers treat that
	 * as "nothing to use".
	 */
	private String getImagePath(final int index) {
		String filepath = "";
		String[] files = getResources().getStringArray(
				R.array.Gallery186381_photo_files);

		if (index >= 0 && index < files.length) {
			if (!"".equals(files[index])) {
				filepath = "Gallery186381/gallery_897597_759040_186381/"
						+ files[index];
			}
		}

		return filepath;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setShareIcon(MenuItem menuItemShare) {
		menuItemShare.setIcon(R.drawable.ic_share_black_24dp);
	}

	/**
	 * If writing is already granted, the wallpaper is applied at once; otherwise it shows a
	 * rationale dialog or asks directly, and a grant comes back through
	 * onRequestPermissionsResult, which calls applyWallpaper.
	 */
	private void requestStoragePermission() {
		permissionRequestCode = 2;
		
		int permissionState = android.support.v4.content.ContextCompat.checkSelfPermission(
				  this,
				  android.Manifest.permission.WRITE_EXTERNAL_STORAGE
				);

		if( permissionState != PackageManager.PERMISSION_GRANTED ) {
		  // The permission is not granted, so lets show a rationale if needed to 
		  // convince the user of the necessity of this permission
		  if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {		    
		    String message = getString(R.string.file_save_permission_request);
		    
		    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
			            case DialogInterface.BUTTON_POSITIVE:
			                // Sends the same request code (2) that onRequestPermissionsResult
			                // checks for.
			                ActivityCompat.requestPermissions(Gallery186381_Content.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			                break;

			            case DialogInterface.BUTTON_NEGATIVE:
			                //No button clicked
			                break;
			        }
				}
			};
			
		    new android.support.v7.app.AlertDialog.Builder(this)
		    					.setMessage(message)
		    					.setPositiveButton(android.R.string.ok, onClickListener)
		    					.setNegativeButton(android.R.string.cancel, onClickListener)
		    					.create()
		    					.show();
		  } 
		  else 
		  {
		    // The permission has not been granted before, so we'll ask for it this time
		    ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		  }
		}
		else // writing permission already granted.
		{
			// Uses the page on screen at this moment.
			applyWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Set this image as wallpaper.
	 * 
	 * @param index
	 *            The index of the image in the gallery.
	 */
	private void applyWallpaper(final int index) {
		// Uses the chooser path on Gingerbread and later, or whenever WallpaperHelper asks for a
		// chooser; otherwise it sets the wallpaper directly from the asset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.requiresChooser()) {
			if (wallpaperEnabled) {
				final String path = getImagePath(index);
				if (path != "") {
					// wallpaperEnabled is true inside this block, so the copy is saved under the
					// "wallpaper" base name.
					Uri uri = copyImageToGallery(index, wallpaperEnabled);
					
					File file = new File(uri.getPath());
					
					String filePath = file.getAbsolutePath();
					
					Uri imageUri = null;
					
					// Attempting to query the MediaStore for this path.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
					// When the scanner has already indexed the file, its row is reused; otherwise
					// a new row is inserted for the path, provided the file exists.
					if (cursor != null && cursor.moveToFirst()) 
					{
					    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
					    // A row id of 42 gives the images collection URI with "/42" appended.
					    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} 
					else if (file.exists()) 
					{
					    ContentValues values = new ContentValues();
					    values.put(MediaStore.Images.Media.DATA, filePath);
					    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null)
					{
					    cursor.close();
					}
					
					if (imageUri != null)
					{
						// ATTACH_DATA lets the user choose an app to use the image, with read and
						// write access granted on the MediaStore URI.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						
						try {
							startActivity(chooserIntent);
						}
						catch (ActivityNotFoundException ex) {
							// No app can take the chooser intent, so it falls back to
							// WallpaperHelper and, failing that, to setting the wallpaper here.
							if (WallpaperHelper.canHandleWallpaper()) {
						        WallpaperHelper.handleWallpaper(this);
							}
							else 
							{
								// Setting wallpaper normally.
								try {
									if (path != "") 
									{
										try {
											// Marking the wallpaper change as pending so the receiver can confirm it.
											wallpaperPending = true;
											// Streams the original asset, not the copy made above.
											InputStream inputStream = getResources().getAssets().open(path);
											WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											try {
												wallpaperManager.setStream(inputStream);
											} finally {
												inputStream.close();
											}
											
											getActivityTitleForAnalytics();
										} 
										catch (IOException e) 
										{
											// Cleared on failure so that a later, unrelated
											// wallpaper change shows no success toast.
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException ex2) {
									
								}
							}
						}
					}
				}
			}
		}
		else // Older API levels set the wallpaper directly.
		{
			if (wallpaperEnabled) {
				final String path = getImagePath(index);
				if (path != "") {
					// Marking the wallpaper change as pending so the receiver can confirm it.
					try {
						// Set before setStream so the broadcast it triggers finds the flag already
						// set.
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(path);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						try {
							wallpaperManager.setStream(inputStream);
						} finally {
							inputStream.close();
						}
						
						getActivityTitleForAnalytics();
					} 
					catch (IOException e) {
						// Cleared on failure, as in the fallback path above.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	    // Matches the code 2 used by both permission requests in requestStoragePermission.
	    case 2: {
	        // If request is cancelled, the result arrays are empty.
	        if (grantResults.length > 0
	            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            // Uses the page on screen when the result arrives, which may differ from the page
	            // on screen when the request was made.
	            applyWallpaper(pager.getCurrentItem());
	        } 
	        else // Permission was denied
	        {
	        	// Nothing to do.
	        }
	        return;
	    	}
		    default: {
		    	// Other request codes go to the base activity.
		    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		    }
	    }
	}
}
