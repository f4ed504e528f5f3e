/*
 * Robolectric tests of the photo viewer and of how AspectRatioImageView measures. openViewer
 * starts the viewer at a position through the index_position extra, and page reaches a page's view
 * through the adapter's fragment references. The tests use both to check titles, captions, decoded
 * photos and Up navigation, and that hiding captions reaches every existing page and survives
 * recreation. They also check how adjustRatio, widthRatio and referenceView set measured sizes.
 * Each viewer test waits for decoding before it reads drawables.
 */
package com.mivorio.dev759040.app897597;

import static com.mivorio.dev759040.app897597.TestSupport.assetColour;
import static com.mivorio.dev759040.app897597.TestSupport.centre;
import static com.mivorio.dev759040.app897597.TestSupport.idleUntilPhotosShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewerTest {

    static ActivityController<Gallery186381_Content> openViewer(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery186381_Content.class)
                .putExtra("index_position", position);
        // setup drives the activity through create, start and resume, so its pager and first pages
        // exist.
        return Robolectric.buildActivity(Gallery186381_Content.class, intent).setup();
    }

    static View page(Gallery186381_Content activity, int position) {
        // The view comes from the adapter's reference to the fragment, so the position must be one
        // that the pager has created.
        return activity.adapter.fragmentRefs.get(position).get().getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtThePhotoPagesOnAndGoesUpToTheGrid() throws Exception {
        Gallery186381_Content activity = openViewer(1).get();
        PhotoViewPager pager = activity.findViewById(R.id.pager);
        idleUntilPhotosShown(activity);

        // Position 1 is the second photo, photo_02.jpg, titled Orange.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Photos", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Orange", text(page(activity, 1), R.id.title));
        assertEquals("An orange placeholder photo.", text(page(activity, 1), R.id.caption));
        ImageView photo = page(activity, 1).findViewById(R.id.photo);
        assertEquals(assetColour("photo_02.jpg"), centre(photo.getDrawable()));
        // GlideConfiguration's format: Glide alone decodes a JPEG as RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) photo.getDrawable()).getBitmap().getConfig());

        // Moving to 2 makes the pager create page 3 as a neighbour, so the test idles again for
        // the new decode.
        pager.setCurrentItem(2);
        idleUntilPhotosShown(activity);
        assertEquals("Yellow", text(page(activity, 2), R.id.title));

        // The viewer has a reachable parent, so Up is shown, unlike on the grid.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up starts the grid with CLEAR_TOP and finishes the viewer.
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery186381.class.getName(), up.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void captionsHideOnEveryPageAndStayHiddenWhenRecreated() throws Exception {
        ActivityController<Gallery186381_Content> controller = openViewer(1);
        Gallery186381_Content activity = controller.get();
        idleUntilPhotosShown(activity);

        // One toggle must hide the captions of pages 0 to 2, which are the pager's current page
        // and its neighbours.
        shadowOf(activity).clickMenuItem(R.id.captions);
        for (int position = 0; position <= 2; position++) {
            assertEquals(View.INVISIBLE, page(activity, position).findViewById(R.id.title).getVisibility());
            assertEquals(View.INVISIBLE, page(activity, position).findViewById(R.id.caption).getVisibility());
        }
        // Only the current page fades; its neighbour, page 0, changes without an animation.
        assertNotNull(page(activity, 1).findViewById(R.id.title).getAnimation());
        assertNull(page(activity, 0).findViewById(R.id.title).getAnimation());

        // recreate rebuilds the activity, and the hidden state must come back from each restored
        // fragment's arguments.
        activity = controller.recreate().get();
        idleUntilPhotosShown(activity);
        assertEquals(View.INVISIBLE, page(activity, 1).findViewById(R.id.caption).getVisibility());
        ((PhotoViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        idleUntilPhotosShown(activity);
        // At item 3, page 4 is a neighbour made after recreation, and it must still start hidden.
        assertEquals(View.INVISIBLE, page(activity, 4).findViewById(R.id.caption).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.captions);
        // A second toggle shows the caption again.
        assertEquals(View.VISIBLE, page(activity, 4).findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void aspectRatioViewMeasuresByItsAttributes() {
        // The 400 x 200 drawable gives a 2:1 ratio, so with width adjusted an exact width of 300
        // gives a height of 150.
        assertMeasures(300, 150, view("width", null), exactly(300), atMost(1000));
        // With height adjusted, an exact height of 300 gives a width of 600.
        assertMeasures(600, 300, view("height", null), atMost(1000), exactly(300));
        // With both flags and a 300 x 300 bound, the width takes 300 and the height follows at
        // 150.
        assertMeasures(300, 150, view("width|height", null), atMost(300), atMost(300));

        // Half the reference ancestor's width bounds the width that the height follows.
        AspectRatioImageView bounded = view("width", "0.5");
        FrameLayout reference = new FrameLayout(RuntimeEnvironment.getApplication());
        reference.setId(R.id.photo);
        reference.setLayoutParams(new FrameLayout.LayoutParams(1000, 1000));
        reference.addView(bounded);
        // The width stays at the exact 800, but the height follows the bounded width: 1000 x 0.5 =
        // 500, then 500 / 2 = 250.
        assertMeasures(800, 250, bounded, exactly(800), atMost(1000));

        // No ancestor carries the reference id: the walk stops at the window and nothing bounds it.
        AspectRatioImageView unmatched = view("width", "0.5");
        // setContentView places the view in a real hierarchy, so the walk has ancestors to check.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(unmatched);
        // With no bound, the height follows the full width: 800 / 2 = 400.
        assertMeasures(800, 400, unmatched, exactly(800), atMost(1000));
    }

    /** A view with the given adjustRatio flags and width ratio, showing a 400 x 200 drawable. */
    private static AspectRatioImageView view(String adjust, String widthRatio) {
        // Attributes are given as strings, and referenceView is added only with a ratio, naming
        // R.id.photo.
        org.robolectric.android.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjustRatio, adjust);
        if (widthRatio != null) {
            attrs.addAttribute(R.attr.widthRatio, widthRatio).addAttribute(R.attr.referenceView, "@id/photo");
        }
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), attrs.build());
        ShapeDrawable drawable = new ShapeDrawable();
        // The 400 x 200 intrinsic size fixes the 2:1 ratio that every expected size follows.
        drawable.setIntrinsicWidth(400);
        drawable.setIntrinsicHeight(200);
        view.setImageDrawable(drawable);
        return view;
    }

    /**
     * Measures the view with the given specs, then checks its measured width and height in pixels.
     */
    private static void assertMeasures(int width, int height, View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        assertEquals(width, view.getMeasuredWidth());
        assertEquals(height, view.getMeasuredHeight());
    }

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    private static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }
}
