/*
 * Robolectric tests of the photo grid screen on a 360 x 640 dp xhdpi screen. They check the
 * toolbar and Up state, that each thumbnail shows its own asset and the cells fill the grid's
 * width, and that a tap starts the viewer at the tapped position. They also check how
 * ColumnGridLayoutManager picks its column count from the width, that the grid drops its adapter
 * when detached, and that an AudioItem survives a Parcel. Each screen test waits for background
 * decoding before it reads drawables.
 */
package com.mivorio.dev759040.app897597;

import static com.mivorio.dev759040.app897597.TestSupport.assetColour;
import static com.mivorio.dev759040.app897597.TestSupport.centre;
import static com.mivorio.dev759040.app897597.TestSupport.idleUntilPhotosShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryTest {

    @Test
    public void gridShowsEveryPhotoAndATapOpensTheViewer() throws Exception {
        Gallery186381 activity = Robolectric.buildActivity(Gallery186381.class).setup().get();
        String[] files = activity.getResources().getStringArray(R.array.Gallery186381_photo_index_files);
        RecyclerView grid = activity.findViewById(R.id.recycler);

        assertEquals("Photos", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The grid is its own parent: no Up.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Every photo must have a child view right after setup, so the whole index has to fit in
        // the first layout.
        assertEquals(files.length, grid.getChildCount());
        idleUntilPhotosShown(activity);
        int columns = ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount();
        for (int i = 0; i < files.length; i++) {
            ImageView thumbnail = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
            // Comparing centre pixels lets the thumbnail's decode and the direct decode agree on
            // colour without needing equal sizes.
            assertEquals(assetColour(files[i]), centre(thumbnail.getDrawable()));
            // Thumbnails are square, and the columns fill the grid with no gap: a 720 px grid with
            // 3 columns needs 240 px cells.
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
            assertEquals(grid.getWidth(), columns * thumbnail.getWidth());
        }
        // The content ad container must hold exactly one view, the banner.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());

        // The third cell is clicked, so position 2 must reach the viewer as the index_position
        // extra; the -1 default would show a missing extra.
        grid.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery186381_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void columnCountFollowsTheGridsWidthButNeverDrops() throws Exception {
        Gallery186381 activity = Robolectric.buildActivity(Gallery186381.class).setup().get();
        idleUntilPhotosShown(activity);
        int referenceWidth = ScreenInfo.getReferenceWidth(activity);
        // With a reference width of 720 px, the 1440 px grid doubles its 3 starting columns to 6,
        // while the 360 px grid keeps 3 instead of dropping below its start.
        ColumnGridLayoutManager wide = attachGrid(activity, 2 * referenceWidth);
        ColumnGridLayoutManager narrow = attachGrid(activity, referenceWidth / 2);
        // The new grids lay out only when the main loop runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, wide.getSpanCount());
        assertEquals(3, narrow.getSpanCount());

        // Attached again, the grid starts over from the count it was made with.
        RecyclerView wideGrid = wide.attachedRecyclerView.get();
        ViewGroup content = (ViewGroup) wideGrid.getParent();
        content.removeView(wideGrid);
        content.addView(wideGrid);
        shadowOf(Looper.getMainLooper()).idle();
        // Still 6 and not 12, so the width-based count is not applied on top of the previous
        // result.
        assertEquals(6, wide.getSpanCount());
    }

    /**
     * Adds a bare grid of the given pixel width and a 100 px height, starting from 3 columns.
     */
    private static ColumnGridLayoutManager attachGrid(Gallery186381 activity, int width) {
        RecyclerView grid = new RecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 3);
        grid.setLayoutManager(layoutManager);
        activity.addContentView(grid, new ViewGroup.LayoutParams(width, 100));
        return layoutManager;
    }

    @Test
    public void gridDropsItsAdapterWhenDetached() throws Exception {
        Gallery186381 activity = Robolectric.buildActivity(Gallery186381.class).setup().get();
        idleUntilPhotosShown(activity);
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // The adapter is present while the grid is attached, so the null after removal comes from
        // detaching alone.
        assertNotNull(grid.getAdapter());

        ((ViewGroup) grid.getParent()).removeView(grid);

        assertNull(grid.getAdapter());
    }

    @Test
    public void audioItemRoundTripsThroughAParcel() {
        // The AudioItem is created from the still empty parcel, then written back into it.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
        // This records the written length; reading back must consume exactly as many bytes, so
        // writing and reading agree on the layout.
        int written = parcel.dataPosition();
        parcel.setDataPosition(0);

        assertSame(AudioItem.class, parcel.readParcelable(AudioItem.class.getClassLoader()).getClass());
        assertEquals(written, parcel.dataPosition());
        parcel.recycle();
    }
}
