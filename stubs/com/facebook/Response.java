// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * The answer to a graph request: a graph object, or an error.
 */
public class Response {
    private final GraphObject mGraphObject;
    private final FacebookRequestError mError;

    Response(GraphObject graphObject, FacebookRequestError error) {
        mGraphObject = graphObject;
        mError = error;
    }

    public GraphObject getGraphObject() {
        return mGraphObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
