/*
 * Abstract label formatter for RangeSeekBar; for every label the bar asks useStringTransform and
 * then calls exactly one of the two transform methods.
 */
package com.eltetia.oneshotfree.view.seekbar;

/**
 * Turns a RangeSeekBar value into the label shown above its thumb. When useStringTransform()
 * is true the label is transformToString(value), otherwise it is transform(value) as a number.
 */
public abstract class NumericTransformer {

    public abstract int transform(int value);

    public abstract boolean useStringTransform();

    public abstract String transformToString(int value);

}
