// Stand-in for the Flurry SDK (an analytics and ad service, not rebuilt): see README.
package com.flurry.android;

/**
 * The size an ad is fetched for.
 */
public enum FlurryAdSize {
    /**
     * This stub has only FULLSCREEN; the SDK also has banner sizes.
     */
    FULLSCREEN
}
