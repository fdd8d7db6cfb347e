package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size: the ad service is not rebuilt here. It holds only the
 * members that AppActivity calls.
 */
public final class AdSize {

    /**
     * Full width, 50 dp high.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /**
     * Height in dp.
     */
    public int getHeight() {
        // The library's SMART_BANNER gives -2 here, not 50.
        return height;
    }
}
