// Stand-in for the Flurry SDK (an analytics and ad service, not rebuilt): see README.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The analytics session: events are recorded, in the log, only while a session is open.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private static String s_sSessionKey;

    private FlurryAgent() {}

    public static void onStartSession(Context context, String apiKey) {
        s_sSessionKey = apiKey;
        Log.i(TAG, "Session started with key " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "Session ended with key " + s_sSessionKey);
        s_sSessionKey = null;
    }

    /**
     * Events are only logged here; the real agent sends them to Flurry.
     */
    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (isSessionOpen()) {
            Log.i(TAG, "Event " + eventName + " " + parameters + " in the session with key "
                    + s_sSessionKey);
        } else {
            Log.w(TAG, "No session is open: event " + eventName + " dropped");
        }
    }

    static boolean isSessionOpen() {
        return s_sSessionKey != null;
    }
}
