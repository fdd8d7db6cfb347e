/*
 * Feeds the library grid: an optional random tip card at position 0, then one card per scanned
 * video. The video list is filled by VideoScanTask and trimmed through removeVideo. Thumbnails
 * come from ThumbnailLoadTask and are shared through thumbnailCache. Each bound card gets fresh
 * click listeners that hold the adapter and its video. The owning fragment must call
 * registerReceiver and unregisterReceiver in pairs so that change broadcasts can reach
 * VideoChangeReceiver while the page is in front.
 */
package com.eltetia.oneshotfree.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.c.BroadcastRegistrar;
import com.eltetia.oneshotfree.model.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class LibraryAdapter extends RecyclerView.Adapter<VideoViewHolder> {
    /**
     * Tip texts to choose from; one index is picked at random when a tip is shown.
     */
    private static final int[] TIPS = new int[] {
        R.string.tips_1, R.string.tips_2, R.string.tips_3, R.string.tips_4, R.string.tips_5, R.string.tips_6,
        R.string.tips_7, R.string.tips_8, R.string.tips_9, R.string.tips_10, R.string.tips_11, R.string.tips_12,
        R.string.tips_13, R.string.tips_14
    };

    /**
     * Used for resources, strings, starting activities and fragment dialogs by the adapter and
     * every listener and task built on it.
     */
    Activity activity;
    /**
     * Thumbnails are keyed by video path and kept across rebinds, so scrolling back does not
     * extract the frame again. Entries are measured in bytes, up to 1 MiB.
     */
    final LruCache<String, Bitmap> thumbnailCache = new LruCache<String, Bitmap>(1 * 1024 * 1024) {
        @Override
        protected int sizeOf(String path, Bitmap thumbnail) {
            return thumbnail.getByteCount();
        }
    };
    /**
     * Holds videos only; the tip is kept apart, so adapter positions run one ahead of these
     * indexes while a tip is set.
     */
    final List<VideoItem> videos = new ArrayList<>();

    /**
     * Directory modification time seen by the last scan. Starting at -1 makes the first scan read
     * the files; a scan that sees the same time returns early and keeps the list.
     */
    long lastScanModified = -1;
    /**
     * Non-null while the tip card is part of the list; TipDismissListener sets it back to null.
     */
    Tip tip = null;

    private BroadcastReceiver receiver = new VideoChangeReceiver(this);

    LibraryAdapter(Activity activity) {
        this.activity = activity;

        Random random = new Random();
        // nextInt(4) gives 0 to 3, so a tip appears on about one in four adapter creations.
        boolean showTip = random.nextInt(4) == 0; // 1/4

        if (showTip) {
            final int[] tipColors = activity.getResources().getIntArray(R.array.tips_card_colors);
            // The color and text are both drawn at random, each from its own array.
            tip = new Tip(tipColors[random.nextInt(tipColors.length)], activity.getString(TIPS[random.nextInt(TIPS.length)]));
        }
    }
    
    /**
     * Removes the first video with an equal path and notifies its adapter position, one past index
     * i while the tip card shows. An unknown path changes nothing.
     */
    void removeVideo(String path) {
        final int itemCount = videos.size();

        for (int i = 0; i < itemCount; i++) {
            final VideoItem item = videos.get(i);

            if (item.path.equals(path)) {
                videos.remove(i);
                notifyItemRemoved(tip != null ? i + 1 : i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the tip; three videos with a tip give a count of 4.
        return videos.size() + (tip != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the tip card and type 1 a video card; this only holds at position 0 while
        // a tip exists.
        return (position == 0 && tip != null ? 0 : 1);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Fills a recycled holder for position i. Every listener, text and thumbnail is set again, so
     * nothing left over from the card's earlier item stays.
     */
    public void bindItem(VideoViewHolder holder, int i) {
        final int viewType = getItemViewType(i);

        if (viewType == 0) {
            final CardView v = (CardView) holder.itemView;

            v.setBackgroundColor(tip.color);
            ((TextView) v.findViewById(R.id.library_tips_content)).setText(tip.text);
            ((Button) v.findViewById(R.id.library_tips_dismiss)).setOnClickListener(new TipDismissListener(this));
        }
        else {
            // Shift past the tip row: with a tip, position 3 shows videos.get(2).
            final VideoItem item = videos.get(tip != null ? i - 1 : i);

            // show video title
            ((TextView) holder.itemView.findViewById(R.id.library_video_info_title)).setText(item.title);

            // show video resolution
            TextView resolution = (TextView) holder.itemView.findViewById(R.id.library_video_info_resolution);

            // Metadata values are strings that may be null; both must be present to show a
            // resolution.
            if (item.width != null && item.height != null) {
                resolution.setText(String.format(activity.getString(R.string.library_video_resolution), item.width, item.height));
                resolution.setTextColor(activity.getResources().getColor(R.color.text_secondary));
            }
            else {
                resolution.setText(R.string.library_video_corrupted);
                resolution.setTextColor(activity.getResources().getColor(R.color.text_error));
            }

            // show video duration
            TextView length = (TextView) holder.itemView.findViewById(R.id.library_video_info_length);

            if (item.minutes != null && item.seconds != null) {
                String label;

                // Hours are set only for videos of an hour or more, which then use the longer
                // duration format.
                if (item.hours != null){
                    label = String.format(activity.getString(R.string.library_video_duration_long), item.hours, item.minutes, item.seconds);
                }
                else {
                    label = String.format(activity.getString(R.string.library_video_duration), item.minutes, item.seconds);
                }

                length.setText(label);
            }
            else {
                // Clears the text so a recycled card does not keep another video's duration.
                length.setText(null);
            }

            // show video actions
            ImageButton play = (ImageButton) holder.itemView.findViewById(R.id.library_video_action_play);
            play.setOnClickListener(new PlayClickListener(this, item));

            ImageButton share = (ImageButton) holder.itemView.findViewById(R.id.library_video_action_share);
            share.setOnClickListener(new ShareClickListener(this, item));

            ImageButton edit = (ImageButton) holder.itemView.findViewById(R.id.library_video_action_edit);
            edit.setOnClickListener(new EditClickListener(this, item));

            ImageButton delete = (ImageButton) holder.itemView.findViewById(R.id.library_video_action_delete);
            delete.setOnClickListener(new DeleteClickListener(this, item));

            // show video thumbnail
            ImageView thumbnail = (ImageView) holder.itemView.findViewById(R.id.library_video_thumbnail);
            // A new task runs on each bind; it reads the shared cache first, so rebinding a cached
            // video does not extract the frame again.
            final ThumbnailLoadTask loadThumbnailTask = new ThumbnailLoadTask(this, thumbnail);
            loadThumbnailTask.execute(item);
        }
    }

    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final int layoutRes = (viewType == 0 ? R.layout.page_library_item_tips : R.layout.page_library_item_video);
        final View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new VideoViewHolder(v);
    }

    /**
     * The scan runs in the background and replaces videos only when the directory's modification
     * time has changed since the last scan.
     */
    public void loadVideos() {
        final VideoScanTask videoScanTask = new VideoScanTask(this);
        videoScanTask.execute();
    }

    /**
     * These four actions are the ones VideoChangeReceiver handles; any action added here also
     * needs a case there.
     */
    public void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action-video-renamed");
        filter.addAction("action-video-removed");
        filter.addAction("action-new-video");
        filter.addAction("action-directory-changed");

        BroadcastRegistrar.registerReceiver(activity, receiver, filter);
    }

    public void unregisterReceiver() {
        BroadcastRegistrar.unregisterReceiver(activity, receiver);
    }
}
