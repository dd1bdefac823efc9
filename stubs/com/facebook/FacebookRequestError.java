// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Why a graph request failed, kept as the JSON error that the graph answered.
 */
public class FacebookRequestError {
    private final JSONObject mRequestResult;

    public FacebookRequestError(int code, String message) {
        try {
            mRequestResult = new JSONObject().put("error",
                    new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public JSONObject getRequestResult() {
        return mRequestResult;
    }
}
