/*
 * Linear scan of an int array that returns the first match, so {4, 7, 7} searched for 7 gives 1;
 * an empty array gives -1.
 */
package com.eltetia.oneshotfree.util;

public final class ArrayUtils {

    /**
     * @return the index of the first element equal to value, -1 if none
     */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
