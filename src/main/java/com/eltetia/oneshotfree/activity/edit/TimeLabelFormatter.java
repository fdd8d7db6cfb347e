/*
 * Labels the trimmer's thumbs with the key-frame time at each index instead of the index itself.
 */
package com.eltetia.oneshotfree.activity.edit;

import com.eltetia.oneshotfree.util.TimeFormatter;
import com.eltetia.oneshotfree.view.seekbar.NumericTransformer;

class TimeLabelFormatter extends NumericTransformer {
	final EditActivity activity;

	TimeLabelFormatter(EditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int transform(int progress) {
		return 0;
	}

	@Override
	public boolean useStringTransform() {
		return true;
	}

	@Override
	public String transformToString(int progress) {
		// Index 3 shows the time stored in keyFrames[3], or 0 when that index is out of range.
		return TimeFormatter.formatDurationMillis(activity, activity.editor.getKeyFrame(progress));
	}

}
