// Stand-in for the Flurry SDK (an analytics and ad service, not rebuilt): see README.
package com.flurry.android;

/**
 * The kind of an ad, as the listener is asked before one shows.
 */
public enum FlurryAdType {
    /**
     * This stub has only VIDEO_TAKEOVER; the SDK also has web ad types.
     */
    VIDEO_TAKEOVER
}
