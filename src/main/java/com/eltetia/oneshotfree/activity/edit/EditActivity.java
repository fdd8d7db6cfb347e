/*
 * Previews a video file and lets the user trim it at key-frame boundaries and rename it. A
 * VideoView, a plain seek bar and a two-thumb RangeSeekBar are driven from here. A retained
 * EditorFragment holds the key-frame analysis and the chosen start and end indices, and it calls
 * back through EditorListener when analysis ends. The playback position is kept in absolute
 * milliseconds in playbackPosition. The seek bar and time labels show that position relative to
 * the trim start. Saving either renames the file or, when a trim is set, asks for confirmation and
 * hands the range to TrimService.
 */
package com.eltetia.oneshotfree.activity.edit;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.eltetia.oneshotfree.R;
import com.eltetia.oneshotfree.TrimService;
import com.eltetia.oneshotfree.dialog.ActionDialog;
import com.eltetia.oneshotfree.dialog.ActionRequestedListener;
import com.eltetia.oneshotfree.dialog.DialogNotificationListener;
import com.eltetia.oneshotfree.dialog.NotificationDialog;
import com.eltetia.oneshotfree.util.FileNameUtils;
import com.eltetia.oneshotfree.util.TimeFormatter;
import com.eltetia.oneshotfree.util.VideoShareUtils;
import com.eltetia.oneshotfree.view.seekbar.RangeChangeListener;
import com.eltetia.oneshotfree.view.seekbar.RangeSeekBar;

import java.io.File;
import java.util.regex.Pattern;

public class EditActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, EditorListener, ActionRequestedListener, DialogNotificationListener, RangeChangeListener {

	/**
	 * The pattern is searched with find, so a single one of these characters anywhere in the title
	 * rejects the save.
	 */
	private static final Pattern INVALID_NAME_PATTERN = Pattern.compile("[|\\\\?*<\":>+\\[\\]/']");

	/**
	 * Invoked when the preview has completed.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The position is pinned to the trim end so that the next startPlayback sees it at or past
		// the end and rewinds to the trim start; the labels show the full trimmed length.
		pausePlayback();
		if (editor.isReady()) {
			playbackPosition = editor.getEndTime();
			showRunningTime(editor.getEndTime() - editor.getStartTime());
		} else {
			// Without analysis the whole file counts, so the position becomes the duration and
			// startPlayback later rewinds to zero.
			playbackPosition = player.getDuration();
			showRunningTime(playbackPosition);
		}
		showProgress(seekBar.getMax());
	}

	/**
	 * Invoked when preview is ready.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		int totalTime = player.getDuration();
		// A non-positive duration leaves every control disabled, because the seek bar range and
		// the analysis both need the total time.
		if (totalTime > 0) {
			seekBar.setMax(totalTime);
			refreshRunningTime();
			showTotalTime(totalTime);
			refreshProgress();
			playPauseButton.setOnClickListener(this);
			playPauseButton.setEnabled(true);
			seekBar.setOnSeekBarChangeListener(this);
			seekBar.setEnabled(true);
			// Analysis starts only once the duration is known; a retained fragment that already
			// finished replays its result instead of running again.
			editor.startAnalysis(filePath, totalTime);
		}
	}

	/**
	 * Created while the activity is being built, so it posts to that thread's looper; the playback
	 * ticker is posted from onResume, and all its callbacks are dropped in onPause.
	 */
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		String newFileName;
		// A fresh start reads the source path from the intent and uses its name without extension
		// as the title; a restore reads back the path, edited title, position and paused flag
		// written by onSaveInstanceState.
		if (savedInstanceState == null) {
			filePath = getIntent().getStringExtra("filepath");
			// The title starts as the source's name without its extension.
			newFileName = FileNameUtils.getFileNameWithoutExtension(filePath);
			playbackPosition = 0;
			paused = false;
		} else {
			filePath = savedInstanceState.getString("arg-current-path");
			newFileName = savedInstanceState.getString("arg-new-path");
			playbackPosition = savedInstanceState.getInt("arg-playback-position");
			paused = savedInstanceState.getBoolean("arg-video-paused");
		}
		// The fragment must exist before the refresh calls below, which read its start and end
		// times.
		updateEditor();
		player = (VideoView) findViewById(R.id.editor_player);
		playPauseButton = (ImageButton) findViewById(R.id.editor_play_pause);
		runningTimeView = (TextView) findViewById(R.id.editor_time_running);
		totalTimeView = (TextView) findViewById(R.id.editor_time_total);
		seekBar = (SeekBar) findViewById(R.id.editor_seek);
		trimmer = (RangeSeekBar) findViewById(R.id.editor_trimmer);
		titleView = (TextView) findViewById(R.id.editor_title);
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		player.setVideoPath(filePath);

		// Playback starts at once, but the play button and seek bar stay disabled until
		// onPrepared, and the trimmer stays disabled until onPathReady.
		player.start();
		playPauseButton.setEnabled(false);
		seekBar.setEnabled(false);
		trimmer.setEnabled(false);
		refreshRunningTime();
		refreshTotalTime();
		refreshProgress();
		playPauseButton.setImageResource(paused ? R.drawable.ic_play
				: R.drawable.ic_pause);
		titleView.setText(newFileName);
	}

	/**
	 * Looks up the fragment by its tag first, so a running or finished analysis is reused after
	 * re-creation; a new fragment is added only when none is found.
	 */
	void updateEditor() {
		editor = (EditorFragment) getFragmentManager().findFragmentByTag(".edit.Editor");
		if (editor == null) {
			editor = new EditorFragment();
			getFragmentManager().beginTransaction().add(editor, ".edit.Editor").commit();
		}
	}

	private RangeSeekBar trimmer;
	private TextView titleView;

	@Override
	protected void onDestroy() {
		// Any running analysis is cancelled before the player is released.
		editor.cancelAnalysis();
		player.stopPlayback();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_video_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit_save:
			saveEdit();
			return true;
		case R.id.edit_cancel:
			closeEditor();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private String filePath = null;

	private ImageButton playPauseButton;
	private TextView runningTimeView;
	private TextView totalTimeView;
	VideoView player;
	SeekBar seekBar;
	int playbackPosition = 0;
	private boolean paused = false;
	EditorFragment editor;

	@Override
	protected void onPause() {
		// The ticker is stopped before suspend so it cannot read the player afterwards; the saved
		// position is where onResume seeks back to.
		handler.removeCallbacksAndMessages(null);
		playbackPosition = player.getCurrentPosition();
		player.suspend();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The position is restored first, then the paused flag decides whether to resume; the
		// ticker restarts either way and keeps rescheduling itself.
		player.seekTo(playbackPosition);
		if (paused) {
			player.pause();
		} else {
			player.resume();
		}
		handler.post(playbackTicker);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("arg-current-path", filePath);
		// The title is stored trimmed, so a restored title loses its surrounding spaces.
		outState.putString("arg-new-path", titleView.getText().toString().trim());
		outState.putInt("arg-playback-position", playbackPosition);
		outState.putBoolean("arg-video-paused", paused);
		super.onSaveInstanceState(outState);
	}

	final Runnable playbackTicker = new PlaybackTicker(this);

	final void pausePlayback() {
		paused = true;
		// The paused flag is set even when the player had already stopped, so onResume keeps it
		// paused.
		if (player.isPlaying())
			player.pause();// keep current time.
		playPauseButton.setImageResource(R.drawable.ic_play);
	}

	private void startPlayback() {
		paused = false;
		if (!player.isPlaying()) {
			// Reaching the end rewinds to the start of the range. For a trim from 2000 to 8000 ms
			// with the position at 8000, playback resumes at 2000. Without analysis, a position at
			// or past the duration rewinds to zero.
			boolean restart = false;
			if (editor.isReady()) {
				if (playbackPosition >= editor.getEndTime()) {
					playbackPosition = editor.getStartTime();
					restart = true;
				}
			} else if (playbackPosition >= player.getDuration()) {
				playbackPosition = 0;
				restart = true;
			}
			if (restart) {
				// Seeking happens only on a restart, so an ordinary resume continues from where
				// the player paused.
				player.seekTo(playbackPosition);
			}
			player.start();
		}
		playPauseButton.setImageResource(R.drawable.ic_pause);
	}

	private void togglePlayback() {
		if (player.isPlaying()) {
			pausePlayback();
		} else {
			startPlayback();
		}
	}

	final void showRunningTime(int time) {
		runningTimeView.setText(TimeFormatter.formatDuration(this, time));
	}

	final void refreshRunningTime() {
		// Times are shown relative to the trim start; before analysis the start time reads as 0,
		// so the absolute position is shown.
		showRunningTime(playbackPosition - editor.getStartTime());
	}

	private void showTotalTime(int time) {
		totalTimeView.setText(TimeFormatter.formatDuration(this, time));
	}

	final void refreshTotalTime() {
		// This shows the length of the trim range; before analysis both times read as 0, so it
		// shows zero until onPrepared or onPathReady overwrites it.
		showTotalTime(editor.getEndTime() - editor.getStartTime());
	}

	final void showProgress(int progress) {
		seekBar.setProgress(progress);
	}

	final void refreshProgress() {
		showProgress(playbackPosition - editor.getStartTime());
	}

	/**
	 * User is changing the video seek location by sliding the seek bar.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// The refresh methods call setProgress, which also lands here; those calls are ignored, so
		// only a user drag moves the player.
		if (!fromUser)
			return;
		// Once analysis is ready, progress is relative to the trim start: with a start of 2000 ms,
		// progress 1500 maps to position 3500.
		playbackPosition = editor.isReady() ? progress + editor.getStartTime() : progress;
		player.seekTo(playbackPosition);
		refreshRunningTime();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void saveEdit() {
		String newFileName = titleView.getText().toString().trim();

		// The checks run in order: an empty title, then forbidden characters, then whether there
		// is anything to change.
		if (newFileName.length() == 0) {
			NotificationDialog.showNotificationDialog(getFragmentManager(), 0, R.string.notice_edit_video_title,
					R.string.notice_file_name_required);
			return;
		}
		if (INVALID_NAME_PATTERN.matcher(newFileName).find()) {
			NotificationDialog.showNotificationDialog(getFragmentManager(), 0, R.string.notice_edit_video_title,
					R.string.notice_file_name_invalid);
			return;
		}
		// The new file goes into the source's directory and gets an mp4 extension.
		String newPath = VideoShareUtils.buildFilePath(new File(filePath).getParent(), newFileName, "mp4");
		File srcFile = new File(filePath);
		File destFile = new File(newPath);

		// With no trim set, an existing file at the destination ends the save with a notice
		// instead of a rename.
		if (!editor.canTrim() && destFile.exists()) {
			NotificationDialog.showNotificationDialog(getFragmentManager(), 0, R.string.notice_edit_video_title,
					R.string.notice_no_change_required);
			return;
		}
		if (editor.canTrim()) {
			showTrimDialog(new File(filePath).getParent(), newFileName);
		} else {
			renameFile(srcFile, destFile);
		}
	}

	private void renameFile(File srcFile, File destFile) {
		// The editor closes only after a successful rename; File.renameTo reports failure by
		// returning false rather than throwing.
		if (srcFile.renameTo(destFile)) {
			finish();
		} else {
			NotificationDialog.showNotificationDialog(getFragmentManager(), 0, R.string.notice_edit_video_title,
					R.string.notice_file_rename_failed);
		}
	}

	private void closeEditor() {
		finish();
	}

	private void showTrimDialog(String directory, String filename) {
		// The directory and name travel in the dialog's bundle under dialog id 101, so
		// onActionRequested gets them back.
		Bundle trimArgs = new Bundle();
		trimArgs.putString("arg-trim-directory", directory);
		trimArgs.putString("arg-trim-filename", filename);
		ActionDialog.showActionDialog(101, getFragmentManager(),
				getString(R.string.dialog_trim_video_title), getString(R.string.dialog_trim_video_message),
				getString(R.string.button_confirm), getString(R.string.button_cancel), trimArgs);
	}

	private void startTrimService(String directory, String filename) {
		Intent intent = new Intent(this, TrimService.class);
		intent.putExtra("trim-extra-source", filePath);
		intent.putExtra("trim-extra-directory", directory);
		intent.putExtra("trim-extra-filename", filename);
		intent.putExtra("trim-extra-file-type", "mp4");
		// Start and end are the current key-frame times in milliseconds.
		intent.putExtra("trim-extra-start", editor.getStartTime());
		intent.putExtra("trim-extra-end", editor.getEndTime());
		startService(intent);
		// Id 100 links this notice to onDialogNotified, which finishes the activity when the
		// dialog reports back.
		NotificationDialog.showNotificationDialog(getFragmentManager(), 100,
				R.string.notice_edit_video_title, R.string.notice_trimming_video);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editor_play_pause:
			togglePlayback();
			break;
		}
	}

	@Override
	public void onPathReady(String path) {
		// A path other than the one being edited closes the editor; the comparison ignores case.
		if (!path.equalsIgnoreCase(filePath)) {
			finish();
		} else if (editor.hasKeyFrames()) {
			// The trimmer works in key-frame indices from 0 to the count minus 1, and the
			// formatter turns each index into its time.
			trimmer.setMax(editor.getKeyFrameCount() - 1);
			trimmer.setProgressMin(editor.getStartIndex());
			trimmer.setProgressMax(editor.getEndIndex());
			trimmer.setGap(1);
			trimmer.setOnProgressChangeListener(this);
			trimmer.setNumericTransformer(new TimeLabelFormatter(this));
			trimmer.setEnabled(true);
			// The seek bar switches to the range length only when the stored indices already trim
			// the video; otherwise it keeps the full duration set in onPrepared.
			if (editor.canTrim()) {
				seekBar.setMax(editor.getEndTime() - editor.getStartTime());
				refreshRunningTime();
				refreshTotalTime();
				refreshProgress();
			}
		}
	}

	@Override
	public void onAnalysisFailed(int state) {
		// Each known error code shows a toast and the trimmer stays disabled; any other code shows
		// nothing.
		switch (state) {
		case EditorFragment.ERROR_INVALID_VIDEO:
			Toast.makeText(this, R.string.notice_invalid_video, Toast.LENGTH_SHORT).show();
			break;
		case EditorFragment.ERROR_UNSUPPORTED_TRACKS:
			Toast.makeText(this, R.string.notice_unsupported_video, Toast.LENGTH_SHORT).show();
			break;
		case EditorFragment.ERROR_SHORT_VIDEO:
			Toast.makeText(this, R.string.notice_short_video, Toast.LENGTH_SHORT).show();
			break;
		case EditorFragment.ERROR_UNKNOWN:
			Toast.makeText(this, R.string.notice_unknown_error, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(RangeSeekBar bar) {
	}

	@Override
	public void onProgressChanged(RangeSeekBar bar, int thumbIndex, int value, boolean fromUser) {
		if (fromUser) {
			// Moving a thumb pauses playback and jumps to the moved boundary: thumb 0 sets the
			// start and any other thumb sets the end. The fragment clamps the index, so the
			// position is read back from the fragment rather than from value.
			pausePlayback();
			if (thumbIndex == 0) {
				editor.setStartIndex(value);
				playbackPosition = editor.getStartTime();
			} else {
				editor.setEndIndex(value);
				playbackPosition = editor.getEndTime();
			}
			player.seekTo(playbackPosition);
			// The seek bar's range becomes the new trim length, which keeps its progress relative
			// to the trim start.
			seekBar.setMax(editor.getEndTime() - editor.getStartTime());
			refreshRunningTime();
			refreshTotalTime();
			refreshProgress();
		}
	}

	@Override
	public void onStopTrackingTouch(RangeSeekBar bar) {
	}

	@Override
	public void onActionRequested(int dialogId, int option, Bundle args) {
		switch (dialogId) {
		case 101:
			// Only option 1 starts the trim; any other option does nothing.
			if (option == 1) {
				startTrimService(args.getString("arg-trim-directory"),
						args.getString("arg-trim-filename"));
			}
			break;
		}
	}

	@Override
	public void onDialogNotified(int id) {
		switch (id) {
		case 100:
			finish();
			break;
		}
	}
}
