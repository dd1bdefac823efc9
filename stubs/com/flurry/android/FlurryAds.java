// Stand-in for the Flurry SDK (an analytics and ad service, not rebuilt): see README.
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ads by space: one is fetched while an analytics session is open, and a fetched one is shown
 * once, if the listener lets it. The listener hears each outcome.
 */
public final class FlurryAds {
    private static final String TAG = "FlurryAds";

    private static FlurryAdListener s_oListener;
    private static Map<String, String> s_oUserCookies = new HashMap<String, String>();
    private static final Set<String> s_oFetchedSpaces = new HashSet<String>();

    private FlurryAds() {}

    public static void setAdListener(FlurryAdListener listener) {
        s_oListener = listener;
    }

    public static void setUserCookies(Map<String, String> cookies) {
        s_oUserCookies = new HashMap<String, String>(cookies);
        Log.i(TAG, "User cookies " + s_oUserCookies);
    }

    public static void fetchAd(Context context, String adSpace, ViewGroup viewGroup,
            FlurryAdSize size) {
        if (FlurryAgent.isSessionOpen()) {
            s_oFetchedSpaces.add(adSpace);
            Log.i(TAG, "Fetched a " + size + " ad for " + adSpace + " with cookies " + s_oUserCookies);
            // This succeeds at once with no network request, unlike the SDK.
            s_oListener.spaceDidReceiveAd(adSpace);
        } else {
            Log.w(TAG, "No session is open: no ad for " + adSpace);
            s_oListener.spaceDidFailToReceiveAd(adSpace);
        }
    }

    public static void displayAd(Context context, String adSpace, ViewGroup viewGroup) {
        if (!s_oFetchedSpaces.contains(adSpace)) {
            s_oListener.onRenderFailed(adSpace);
        } else if (s_oListener.shouldDisplayAd(adSpace, FlurryAdType.VIDEO_TAKEOVER)) {
            s_oFetchedSpaces.remove(adSpace);
            Log.i(TAG, "Showing the ad for " + adSpace);
            // Nothing appears on screen; the ad opens, completes and closes at once.
            s_oListener.onAdOpened(adSpace);
            s_oListener.onVideoCompleted(adSpace);
            s_oListener.onAdClosed(adSpace);
        } else {
            Log.i(TAG, "The listener keeps the ad for " + adSpace + " from showing");
        }
    }
}
