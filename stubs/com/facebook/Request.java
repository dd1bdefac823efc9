// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to a graph held in memory: POST keeps its parameters as a new object under the path,
 * GET answers the objects kept there and DELETE removes them. Only an open session reaches it.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private static final Map<String, List<JSONObject>> s_oGraph = new HashMap<String, List<JSONObject>>();
    private static int s_iLastId = 0;

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    /**
     * Runs the requests in turn; each callback gets its Response later, on the main thread.
     */
    public static void executeBatchAsync(final Request... requests) {
        // This stub answers each request on the main thread from an in-memory map, with no network
        // call, and returns nothing. The SDK instead sends the batch to the Graph API from a
        // background task and returns that task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    Response response = request.execute();
                    if (request.mCallback != null) {
                        request.mCallback.onCompleted(response);
                    }
                }
            }
        });
    }

    private Response execute() {
        if (mSession == null || !mSession.isOpened()) {
            return failure(401, "The session is not open.");
        }
        try {
            List<JSONObject> oObjects = s_oGraph.get(mGraphPath);
            if (mHttpMethod == HttpMethod.POST) {
                JSONObject oObject = new JSONObject();
                for (String sKey : mParameters.keySet()) {
                    oObject.put(sKey, String.valueOf(mParameters.get(sKey)));
                }
                String sId = String.valueOf(++s_iLastId);
                oObject.put("id", sId);
                if (oObjects == null) {
                    oObjects = new ArrayList<JSONObject>();
                    s_oGraph.put(mGraphPath, oObjects);
                }
                oObjects.add(oObject);
                return success(new JSONObject().put("id", sId));
            }
            if (oObjects == null) {
                return failure(404, "Nothing is kept under " + mGraphPath + ".");
            }
            if (mHttpMethod == HttpMethod.DELETE) {
                s_oGraph.remove(mGraphPath);
                return success(new JSONObject().put("success", true));
            }
            return success(new JSONObject().put("data", new JSONArray(oObjects)));
        } catch (JSONException e) {
            return failure(400, e.getMessage());
        }
    }

    private static Response success(JSONObject json) {
        return new Response(new GraphObject(json), null);
    }

    private static Response failure(int code, String message) {
        return new Response(null, new FacebookRequestError(code, message));
    }
}
