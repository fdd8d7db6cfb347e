/*
 * Callbacks for RangeSeekBar drags: a start on touch down, a change each time the dragged thumb
 * reaches a new value, and a stop on touch up or cancel.
 */
package com.eltetia.oneshotfree.view.seekbar;

/**
 * Receives the touch tracking and value changes of a RangeSeekBar. Thumb index 0 is the low
 * thumb and 1 the high thumb.
 */
public interface RangeChangeListener {

    void onStartTrackingTouch(RangeSeekBar bar);

    void onProgressChanged(RangeSeekBar bar, int thumbIndex, int value, boolean fromUser);

    void onStopTrackingTouch(RangeSeekBar bar);

}
