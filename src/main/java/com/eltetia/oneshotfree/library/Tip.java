/*
 * Immutable color and text for the adapter's tip card.
 */
package com.eltetia.oneshotfree.library;

class Tip {
    public final int color;
    public final String text;

    public Tip(int color, String text) {
        this.color = color;
        this.text = text;
    }
}
