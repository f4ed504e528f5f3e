/*
 * Decodes one asset off the main thread and hands the result back to the main thread. The
 * constructor fixes the target size from the view's layout params when the task is made, and
 * doInBackground blocks on Glide's future for that size. onPostExecute then stores the result in
 * the shared ImageCache and shows it only if the view's tag still names this path. A failed decode
 * yields null and changes nothing.
 */
package com.mivorio.dev759040.app897597;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutionException;

/**
 * Decodes an asset through Glide at the view's layout size (the photo's own size where the layout
 * gives none), caches it and shows it if the view's tag is still that asset's path.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;
    private final int width;
    private final int height;

    public ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Zero and the negative MATCH_PARENT or WRAP_CONTENT values are not pixel sizes, so Glide
        // gets SIZE_ORIGINAL; a width of 300 stays 300, while MATCH_PARENT becomes the photo's own
        // width.
        width = params != null && params.width > 0 ? params.width : Target.SIZE_ORIGINAL;
        height = params != null && params.height > 0 ? params.height : Target.SIZE_ORIGINAL;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        // The application context ties Glide's request to the application rather than to the
        // activity that owns the view.
        Context context = imageView.getContext().getApplicationContext();
        try {
            Bitmap bitmap = Glide.with(context).load(Uri.parse("file:///android_asset/" + path))
                    .asBitmap().into(width, height).get();
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null) {
            ImageCache.getInstance(imageView.getContext()).put(path, drawable);
            // The view may have been tagged with another path while decoding ran; the check keeps
            // a stale photo off it, though the photo is still cached.
            if (path.equals(imageView.getTag())) {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
