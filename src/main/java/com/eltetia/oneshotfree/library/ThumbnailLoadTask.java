/*
 * Loads one card's thumbnail off the UI thread. The thumbnail comes from the adapter's cache or is
 * extracted from the video file and then cached. A found thumbnail fades in from transparent, and
 * a missing one leaves a blank color. The image view is held only weakly, so a pending task does
 * not keep a closed screen's views alive; if the view is gone, the result is dropped.
 */
package com.eltetia.oneshotfree.library;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.model.VideoItem;

import java.lang.ref.WeakReference;

class ThumbnailLoadTask extends AsyncTask<VideoItem, Void, Drawable> {
    final LibraryAdapter adapter;

    private WeakReference<ImageView> imageViewRef;

    ThumbnailLoadTask(LibraryAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        imageViewRef = new WeakReference<>(imageView);
    }

    @Override
    protected Drawable doInBackground(VideoItem... params) {
        final VideoItem video = params[0];

        // try to load thumbnail from cache
        Bitmap thumbnail = adapter.thumbnailCache.get(video.path);

        // extract thumbnail from video file otherwise
        if (thumbnail == null) {
            // MINI_KIND asks for a small frame; a null result means no frame could be extracted,
            // and nothing is cached, so the next bind tries again.
            thumbnail = ThumbnailUtils.createVideoThumbnail(video.path, MediaStore.Images.Thumbnails.MINI_KIND);

            if (thumbnail != null) {
                adapter.thumbnailCache.put(video.path, thumbnail);
            }
        }

        Drawable thumbnailDrawable;

        if (thumbnail != null) {
            thumbnailDrawable = new BitmapDrawable(adapter.activity.getResources(), thumbnail);
            
            // Layer 0 is transparent and layer 1 the thumbnail; the transition fades from the
            // first to the second.
            final Drawable[] drawables = new Drawable[2];
            drawables[0] = new ColorDrawable(Color.TRANSPARENT);
            drawables[1] = thumbnailDrawable;

            thumbnailDrawable = new TransitionDrawable(drawables);
        }
        else {
            thumbnailDrawable = new ColorDrawable(adapter.activity.getResources().getColor(R.color.video_thumbnail_blank_color));
        }

        return thumbnailDrawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        showThumbnail(drawable);
    }

    protected void showThumbnail(Drawable drawable) {
        // Runs on the UI thread after the background work; the reference is empty if the view has
        // been collected.
        final ImageView imageView = imageViewRef.get();

        if (imageView != null) {
            imageView.setImageDrawable(drawable);

            // Only a real thumbnail is animated, over 200 ms; the blank color is shown at once.
            if (drawable instanceof TransitionDrawable) {
                ((TransitionDrawable) drawable).startTransition(200);
            }
        }
    }
}
