// Stand-in for the Flurry SDK (an analytics and ad service, not rebuilt): see README.
package com.flurry.android;

/**
 * Hears what becomes of the ads that FlurryAds fetches and shows.
 */
public interface FlurryAdListener {
    void spaceDidReceiveAd(String adSpace);

    void spaceDidFailToReceiveAd(String adSpace);

    boolean shouldDisplayAd(String adSpace, FlurryAdType type);

    void onAdOpened(String adSpace);

    void onVideoCompleted(String adSpace);

    void onAdClosed(String adSpace);

    void onRenderFailed(String adSpace);
}
