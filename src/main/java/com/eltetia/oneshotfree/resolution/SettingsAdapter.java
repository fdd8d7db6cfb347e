/*
 * Drives a three-page settings list (general, video, audio) backed by RecorderSettings. Each bind
 * pass reads the current settings, writes summary text into the page's rows and attaches a click
 * listener that opens a dialog with the same labels. Broadcasts handled by the SettingsReceiver
 * held here feed handleSingleChoiceResult, handleMultiChoiceResult, onDirectoryChanged and
 * onTimeLimitChanged; each save stores the value and calls notifyItemChanged on the page that
 * shows it, so the rebind refreshes its summary. Broadcasts are only handled between
 * registerReceiver and unregisterReceiver.
 */
package com.eltetia.oneshotfree.resolution;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.c.BroadcastRegistrar;
import com.eltetia.oneshotfree.recorder.RecorderSettings;
import com.eltetia.oneshotfree.util.StringUtils;
import com.eltetia.oneshotfree.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

class SettingsAdapter extends RecyclerView.Adapter<ResolutionViewHolder> {

    /**
     * Shared with every click listener, which read strings and the fragment manager from it; also
     * the context passed to each settings save and to the broadcast registrar.
     */
    Activity activity;
    /**
     * Source of the values shown in summaries and handed to dialogs as current values, and the
     * target of every save.
     */
    RecorderSettings settings;

    /**
     * One receiver instance, created with the adapter, so unregisterReceiver removes the same
     * object that registerReceiver added.
     */
    private BroadcastReceiver receiver = new SettingsReceiver(this);

    SettingsAdapter(final Activity activity, final RecorderSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    /**
     * Maps a single-choice dialog id to the setting it changes; the hundreds digit matches the
     * page the save rebinds (1 general, 2 video, 3 audio). Unknown ids, including the -1
     * SettingsReceiver uses when the id extra is absent, fall to default and change nothing.
     * Example: id 201 with value 30 stores a 30 fps frame rate and rebinds page 1.
     */
    void handleSingleChoiceResult(int id, int selectedValue) {
        switch (id) {
            case 101:
                saveTouchIndicator(selectedValue);
                break;
            case 200:
                saveVideoBitRate(selectedValue);
                break;
            case 201:
                saveVideoFrameRate(selectedValue);
                break;
            case 202:
                saveVideoTimeLapse(selectedValue);
                break;
            case 203:
                saveVideoOrientation(selectedValue);
                break;
            case 204:
                saveVideoResolution(selectedValue);
                break;
            case 300:
                saveAudioBitRate(selectedValue);
                break;
            case 301:
                saveAudioSamplingRate(selectedValue);
                break;
            default:
                break;
        }
    }

    /**
     * Only id 100, the stop-mode dialog, is handled; result must hold at least two flags since
     * saveStopMode reads indexes 0 and 1, and any other id is ignored.
     */
    void handleMultiChoiceResult(int id, boolean[] result) {
        switch (id) {
            case 100:
                saveStopMode(result);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the general page: directory, stop mode, touch indicator and time limit rows. Labels
     * are read once per bind and handed to the listeners so the dialogs show the same text as the
     * summaries.
     */
    private void bindGeneralSettings(final View v) {
        final String stopModeNotification = activity.getString(R.string.settings_stop_mode_notification);
        final String stopModeOnScreenOff  = activity.getString(R.string.settings_stop_mode_on_screen_off);
        final String stopModeOnShake      = activity.getString(R.string.settings_stop_mode_on_shake_device);

        {
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_directory);
            final TextView     tv = (TextView) v.findViewById(R.id.settings_directory_summary);
            tv.setText(settings.getDirectory());
            lv.setOnClickListener(new DirectoryClickListener(this));
        }

        {
            // The notification entry is always listed first because no setting gates it;
            // screen-off and shake are appended only when enabled, so with both on the summary is
            // those three labels joined by the token string.
            final List<String> items = new ArrayList<>();
            items.add(stopModeNotification);
            if (settings.isStopOnScreenOff()) {
                items.add(stopModeOnScreenOff);
            }
            if (settings.isStopOnShake()) {
                items.add(stopModeOnShake);
            }
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_stop_mode);
            final TextView     tv = (TextView) v.findViewById(R.id.settings_stop_mode_summary);
            final String token    = activity.getString(R.string.settings_stop_mode_token);
            tv.setText(StringUtils.join(token, items));
            // Only the two optional modes are passed, matching the two flags saveStopMode expects
            // back.
            lv.setOnClickListener(new StopModeClickListener(this, stopModeOnScreenOff, stopModeOnShake));
        }

        {
            final String ignore = activity.getString(R.string.settings_touch_indicator_ignore);
            final String show   = activity.getString(R.string.settings_touch_indicator_show);
            final String hide   = activity.getString(R.string.settings_touch_indicator_hide);
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_touch_indicator);
            final TextView     tv = (TextView) v.findViewById(R.id.settings_touch_indicator_summary);
            // Code 1 shows the show label, 2 the hide label, and 0 or any other value the ignore
            // label; TouchIndicatorClickListener offers these as 0, 1 and 2.
            switch(settings.getTouchIndicator()) {
                case 1:
                    tv.setText(show);
                    break;
                case 2:
                    tv.setText(hide);
                    break;
                default:
                    tv.setText(ignore);
                    break;
            }
            lv.setOnClickListener(new TouchIndicatorClickListener(this, ignore, show, hide));
        }

        {
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_time_limit);
            final TextView     tv = (TextView) v.findViewById(R.id.settings_time_limit_summary);
            // TimeFormatter builds the summary text from the stored limit; this row opens a time
            // picker rather than a choice list.
            final String item = TimeFormatter.formatTimeLimit(activity, settings.getTimeLimit());
            tv.setText(item);
            lv.setOnClickListener(new TimeLimitClickListener(this));
        }
    }

    /**
     * Stores the new directory and rebinds page 0 so the directory summary shows it.
     */
    private void saveDirectory(final String directory) {
        settings.saveDirectory(activity, directory);
        notifyItemChanged(0);
    }

    // flags[0]: stop on screen off, flags[1]: stop on shake
    private void saveStopMode(final boolean[] flags) {
        // flags[0] is applied as stop-mode flag 1 and flags[1] as flag 2, then page 0 is rebound;
        // a null or one-element array throws before the rebind.
        settings.setStopModeFlag(1, flags[0]);
        settings.saveStopModeFlag(activity, 2, flags[1]);
        notifyItemChanged(0);
    }

    /**
     * Fills the video page: bit rate, frame rate, orientation, resolution and time lapse rows,
     * each with a summary from the stored value and a listener given the same label strings.
     */
    private void bindVideoSettings(final View v) {
        final String bitRate50Mbps = activity.getString(R.string.settings_video_bit_rate_50_mbps);
        final String bitRate45Mbps = activity.getString(R.string.settings_video_bit_rate_45_mbps);
        final String bitRate30Mbps = activity.getString(R.string.settings_video_bit_rate_30_mbps);
        final String bitRate15Mbps = activity.getString(R.string.settings_video_bit_rate_15_mbps);
        final String bitRate10Mbps = activity.getString(R.string.settings_video_bit_rate_10_mbps);
        final String bitRate8Mbps  = activity.getString(R.string.settings_video_bit_rate_8_mbps);
        final String bitRate5Mbps  = activity.getString(R.string.settings_video_bit_rate_5_mbps);
        final String bitRate2_5Mbps= activity.getString(R.string.settings_video_bit_rate_2_5_mbps);
        final String bitRate1Mbps  = activity.getString(R.string.settings_video_bit_rate_1_mbps);
        {
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_video_bit_rate);
            final TextView tv = (TextView) v.findViewById(R.id.settings_video_bit_rate_summary);
            // Matches the stored bit rate in bits per second against the nine choices; anything
            // unlisted, such as 20000000, shows the 1 Mbps label.
            switch(settings.getVideoBitRate()) {
                case 50000000 :
                    tv.setText(bitRate50Mbps);
                    break;
                case 45000000 :
                    tv.setText(bitRate45Mbps);
                    break;
                case 30000000 :
                    tv.setText(bitRate30Mbps);
                    break;
                case 15000000 :
                    tv.setText(bitRate15Mbps);
                    break;
                case 10000000 :
                    tv.setText(bitRate10Mbps);
                    break;
                case 8000000  :
                    tv.setText(bitRate8Mbps);
                    break;
                case 5000000  :
                    tv.setText(bitRate5Mbps);
                    break;
                case 2500000:
                    tv.setText(bitRate2_5Mbps);
                    break;
                default :
                    tv.setText(bitRate1Mbps);
                    break;
            }
            lv.setOnClickListener(new VideoBitRateClickListener(this, bitRate50Mbps, bitRate45Mbps, bitRate30Mbps,
                    bitRate15Mbps, bitRate10Mbps, bitRate8Mbps, bitRate5Mbps, bitRate2_5Mbps, bitRate1Mbps));
        }

        {
            final String frameRate60Fps = activity.getString(R.string.settings_video_frame_rate_60_fps);
            final String frameRate50Fps = activity.getString(R.string.settings_video_frame_rate_50_fps);
            final String frameRate48Fps = activity.getString(R.string.settings_video_frame_rate_48_fps);
            final String frameRate30Fps = activity.getString(R.string.settings_video_frame_rate_30_fps);
            final String frameRate25Fps = activity.getString(R.string.settings_video_frame_rate_25_fps);
            final String frameRate24Fps = activity.getString(R.string.settings_video_frame_rate_24_fps);
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_video_frame_rate);
            final TextView tv = (TextView) v.findViewById(R.id.settings_video_frame_rate_summary);
            // An unlisted frame rate, such as 15, falls to default and shows the 24 fps label.
            switch(settings.getVideoFrameRate()) {
                case 60 :
                    tv.setText(frameRate60Fps);
                    break;
                case 50 :
                    tv.setText(frameRate50Fps);
                    break;
                case 48 :
                    tv.setText(frameRate48Fps);
                    break;
                case 30   :
                    tv.setText(frameRate30Fps);
                    break;
                case 25:
                    tv.setText(frameRate25Fps);
                    break;
                default :
                    tv.setText(frameRate24Fps);
                    break;
            }
            lv.setOnClickListener(new FrameRateClickListener(this, frameRate60Fps, frameRate50Fps,
                    frameRate48Fps, frameRate30Fps, frameRate25Fps, frameRate24Fps));
        }

        {
            final String orientationAuto     = activity.getString(R.string.settings_video_orientation_auto);
            final String orientationLandscape= activity.getString(R.string.settings_video_orientation_landscape);
            final String orientationPortrait = activity.getString(R.string.settings_video_orientation_portrait);
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_video_orientation);
            final TextView tv = (TextView) v.findViewById(R.id.settings_video_orientation_summary);
            // Orientation codes: 2 landscape, 1 portrait, anything else auto;
            // OrientationClickListener sends the same codes.
            switch (settings.getVideoOrientation()) {
                case 2:
                    tv.setText(orientationLandscape);
                    break;
                case 1:
                    tv.setText(orientationPortrait);
                    break;
                default:
                    tv.setText(orientationAuto);
                    break;
            }
            lv.setOnClickListener(new OrientationClickListener(this, orientationAuto, orientationLandscape,
                    orientationPortrait));
        }

        {
            final String resolutionDeviceText = activity.getString(R.string.settings_video_resolution_device);
            final String resolution2160pText  = activity.getString(R.string.settings_video_resolution_2160p);
            final String resolution1440pText  = activity.getString(R.string.settings_video_resolution_1440p);
            final String resolution1080pText  = activity.getString(R.string.settings_video_resolution_1080p);
            final String resolution720pText   = activity.getString(R.string.settings_video_resolution_720p);
            final String resolution480pText   = activity.getString(R.string.settings_video_resolution_480p);
            final String resolution360pText   = activity.getString(R.string.settings_video_resolution_360p);
            final String resolution240pText   = activity.getString(R.string.settings_video_resolution_240p);
            final DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_video_resolution);
            final TextView tv = (TextView) v.findViewById(R.id.settings_video_resolution_summary);
            // The stored value matches the number in each label, e.g. 1080 shows the 1080p text;
            // any other value shows the device-resolution label.
            switch(settings.getVideoResolution()) {
                case  240: tv.setText(resolution240pText);  break;
                case  360: tv.setText(resolution360pText);  break;
                case  480: tv.setText(resolution480pText);  break;
                case  720: tv.setText(resolution720pText);  break;
                case 1080: tv.setText(resolution1080pText); break;
                case 1440: tv.setText(resolution1440pText); break;
                case 2160: tv.setText(resolution2160pText); break;
                default:   tv.setText(resolutionDeviceText);break;
            }
            // Receives the same eight labels, in the order device, then 2160p down to 240p.
            lv.setOnClickListener(new ResolutionChoiceListener(this, resolutionDeviceText, resolution2160pText,
                    resolution1440pText, resolution1080pText, resolution720pText, resolution480pText,
                    resolution360pText, resolution240pText));
        }

        {
            final String timeLapseNoUseText  = activity.getString(R.string.settings_video_time_lapse_no_use);
            final String timeLapseFast1xText = activity.getString(R.string.settings_video_time_lapse_fast_1x);
            final String timeLapseFast3xText = activity.getString(R.string.settings_video_time_lapse_fast_3x);
            final String timeLapseSlow1xText = activity.getString(R.string.settings_video_time_lapse_slow_1x);
            final String timeLapseSlow3xText = activity.getString(R.string.settings_video_time_lapse_slow_3x);
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_video_time_lapse);
            final TextView tv = (TextView) v.findViewById(R.id.settings_video_time_lapse_summary);
            // Positive codes pick the fast labels and negative codes the slow ones (3, 1, -1, -3);
            // 0 and any other value show the no-use label.
            switch(settings.getVideoTimeLapse()) {
                case  3: tv.setText(timeLapseFast3xText); break;
                case  1: tv.setText(timeLapseFast1xText); break;
                case -1: tv.setText(timeLapseSlow1xText); break;
                case -3: tv.setText(timeLapseSlow3xText); break;
                default: tv.setText(timeLapseNoUseText);  break;
            }
            lv.setOnClickListener(new TimeLapseClickListener(this, timeLapseNoUseText, timeLapseFast1xText,
                    timeLapseFast3xText, timeLapseSlow1xText, timeLapseSlow3xText));
        }
    }

    /**
     * Entry point for the directory-changed broadcast; delegates to the private save so page 0 is
     * refreshed.
     */
    void onDirectoryChanged(String directory) {
        saveDirectory(directory);
    }

    /**
     * Fills the audio page: the enabled checkbox, bit rate and sampling rate rows.
     */
    private void bindAudioSettings(final View v) {
        {
            final LinearLayout lv       = (LinearLayout) v.findViewById(R.id.settings_audio_enabled);
            final CheckBox     checkBox = (CheckBox) v.findViewById(R.id.settings_audio_enabled_checkbox);
            // The checkbox is set from settings on each bind, so the rebind after saveAudioEnabled
            // keeps it in step with what was stored.
            checkBox.setChecked(settings.isAudioEnabled());
            // The row, not the checkbox, gets the listener; AudioToggleClickListener flips the box
            // and saves its new state.
            lv.setOnClickListener(new AudioToggleClickListener(this, checkBox));
        }

        {
            final String bitRate384Text = activity.getString(R.string.settings_audio_bit_rate_384_kbps);
            final String bitRate128Text = activity.getString(R.string.settings_audio_bit_rate_128_kbps);
            final LinearLayout lv = (LinearLayout) v.findViewById(R.id.settings_audio_bit_rate);
            final TextView     tv = (TextView) v.findViewById(R.id.settings_audio_bit_rate_summary);
            // Only 384000 selects the 384 kbps text; every other rate, including 128000, shows the
            // 128 kbps label.
            switch(settings.getAudioBitRate()) {
                case 384000:
                    tv.setText(bitRate384Text);
                    break;
                default:
                    tv.setText(bitRate128Text);
                    break;
            }
            lv.setOnClickListener(new AudioBitRateClickListener(this, bitRate384Text, bitRate128Text));
        }

        {
            final String rate96000Text = activity.getString(R.string.settings_audio_sampling_rate_96000_hz);
            final String rate48000Text = activity.getString(R.string.settings_audio_sampling_rate_48000_hz);
            final String rate44100Text = activity.getString(R.string.settings_audio_sampling_rate_44100_hz);
            final String rate32000Text = activity.getString(R.string.settings_audio_sampling_rate_32000_hz);
            final String rate16000Text = activity.getString(R.string.settings_audio_sampling_rate_16000_hz);
            final LinearLayout lv      = (LinearLayout) v.findViewById(R.id.settings_audio_sampling_rate);
            final TextView     tv      = (TextView) v.findViewById(R.id.settings_audio_sampling_rate_summary);
            // An unlisted rate, such as 22050, shows the 16000 Hz label.
            switch(settings.getAudioSamplingRate()) {
                case 96000: tv.setText(rate96000Text); break;
                case 48000: tv.setText(rate48000Text); break;
                case 44100: tv.setText(rate44100Text); break;
                case 32000: tv.setText(rate32000Text); break;
                default   : tv.setText(rate16000Text); break;
            }
            lv.setOnClickListener(new SamplingRateClickListener(this, rate96000Text, rate48000Text, rate44100Text,
                    rate32000Text, rate16000Text));
        }
    }

    /**
     * The touch indicator lives on the general page, so page 0 is rebound.
     */
    private void saveTouchIndicator(final int indicator) {
        settings.saveTouchIndicator(activity, indicator);
        notifyItemChanged(0);
    }

    /**
     * Called by onTimeLimitChanged; refreshes the time limit summary on page 0.
     */
    private void saveTimeLimit(final int timeLimit) {
        settings.saveTimeLimit(activity, timeLimit);
        notifyItemChanged(0);
    }

    /**
     * Each video save rebinds page 1 so its summary switch picks up the new value.
     */
    private void saveVideoBitRate(final int bitRate) {
        settings.saveVideoBitRate(activity, bitRate);
        notifyItemChanged(1);
    }

    private void saveVideoFrameRate(final int frameRate) {
        settings.saveVideoFrameRate(activity, frameRate);
        notifyItemChanged(1);
    }

    private void saveVideoTimeLapse(final int timeLapse) {
        settings.saveVideoTimeLapse(activity, timeLapse);
        notifyItemChanged(1);
    }

    private void saveVideoOrientation(final int orientation) {
        settings.saveVideoOrientation(activity, orientation);
        notifyItemChanged(1);
    }

    private void saveVideoResolution(final int resolution) {
        settings.saveVideoResolution(activity, resolution);
        notifyItemChanged(1);
    }

    /**
     * Package-visible because AudioToggleClickListener calls it directly instead of going through
     * a broadcast; rebinds page 2.
     */
    void saveAudioEnabled(final boolean enabled) {
        settings.saveAudioEnabled(activity, enabled);
        notifyItemChanged(2);
    }

    /**
     * Reached through id 300; rebinds the audio page.
     */
    private void saveAudioBitRate(final int bitRate) {
        settings.saveAudioBitRate(activity, bitRate);
        notifyItemChanged(2);
    }

    private void saveAudioSamplingRate(final int rate) {
        settings.saveAudioSamplingRate(activity, rate);
        notifyItemChanged(2);
    }

    /**
     * Entry point for the time-limit broadcast; the value is whatever SettingsReceiver read, 0 if
     * the extra was absent.
     */
    final void onTimeLimitChanged(int timeLimit) {
        saveTimeLimit(timeLimit);
    }

    @Override
    public int getItemCount() {
        // Fixed at three pages; positions 0 to 2 are the only ones getItemViewType and
        // onBindViewHolder accept, and both throw on any other.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Each page gets its own view type, so a holder inflated for one page layout is never
        // bound for another.
        switch (position) {
            case 0:
                return R.layout.page_settings_general;
            case 1:
                return R.layout.page_settings_video;
            case 2:
                return R.layout.page_settings_audio;
            default:
                throw new IllegalArgumentException("Unknown setting type.");
        }
    }

    @Override
    public void onBindViewHolder(ResolutionViewHolder holder, int position) {
        // Binding reads RecorderSettings again and replaces every row listener, which is how
        // notifyItemChanged in the save methods refreshes a page.
        final View item = holder.itemView;
        switch (position) {
            case 0:
                bindGeneralSettings(item);
                break;
            case 1:
                bindVideoSettings(item);
                break;
            case 2:
                bindAudioSettings(item);
                break;
            default:
                throw new IllegalArgumentException("Unknown settings.");
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so each page keeps a fixed id of 0, 1 or 2.
        return position;
    }

    // The view type is the layout resource id returned by getItemViewType.
    @Override
    public ResolutionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(viewType, parent, false);
        return new ResolutionViewHolder(view);
    }

    /**
     * Listens for the four actions SettingsReceiver handles; SettingsFragment pairs this with
     * unregisterReceiver in onStart and onStop.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SINGLE_CHOICE_RESULT);
        filter.addAction(ACTION_MULTI_CHOICE_RESULT);
        filter.addAction(ACTION_DIRECTORY_CHANGED);
        filter.addAction(ACTION_TIME_LIMIT);
        BroadcastRegistrar.registerReceiver(activity, receiver, filter);
    }

    public void unregisterReceiver() {
        BroadcastRegistrar.unregisterReceiver(activity, receiver);
    }

    /**
     * Each action string must equal the constant of the same name in SettingsReceiver, or the
     * filter and the switch there stop lining up.
     */
    private static final String ACTION_SINGLE_CHOICE_RESULT = "action-single-choice-dialog-result";

    private static final String ACTION_MULTI_CHOICE_RESULT  = "action-multi-choice-dialog-result";

    private static final String ACTION_DIRECTORY_CHANGED    = "action-directory-changed";

    private static final String ACTION_TIME_LIMIT           = "action-time-limit";

}
