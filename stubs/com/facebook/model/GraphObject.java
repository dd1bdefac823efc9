// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook.model;

import org.json.JSONObject;

/**
 * An object of the graph, as the JSON it is made of.
 */
public class GraphObject {
    /**
     * In the SDK, GraphObject is an interface, not a class.
     */
    private final JSONObject mJson;

    public GraphObject(JSONObject json) {
        mJson = json;
    }

    public JSONObject getInnerJSONObject() {
        return mJson;
    }
}
