package com.welvodor.facebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.OpenRequest;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.welvodor.game.MandoPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * MandoPlugin implementation class FacebookPlugin
 */
public class FacebookPlugin extends MandoPlugin {

    private static final String TAG = "Mando / Facebook";

    private static FacebookPlugin s_oInstance;

    /**
     * The instance is created lazily with no synchronisation, so the first call should come from a
     * single thread.
     */
    public static FacebookPlugin instance() {
        if (s_oInstance == null) {
            s_oInstance = new FacebookPlugin();
        }
        return s_oInstance;
    }

    // Activity for communication with Facebook
    public static Activity m_oActivity;

    private List<String> _permissions;

    // This is used to call back to curious listeners about authorization
    // results.
    Session.StatusCallback statusCallback = new SessionStatusCallback();

    // Default permissions. If you need more rights please
    // request them through the "requestNewReadPermissions" call.
    public static final String[] m_oPermissions = {
            "user_likes", "publish_stream", "user_games_activity"
    };

    // Result of custom requests
    private HashMap<Integer, String> _requestResults = new HashMap<Integer, String>();

    /**
     * Constructor
     */
    public FacebookPlugin() {
        Log.v(TAG, "Creating FacebookPlugin singleton.");
    }

    @Override
    public void onActivityCreate(Activity oActivity, Bundle savedInstanceState) {
        // Store Activity
        m_oActivity = oActivity;

        Log.v(TAG, "Facebook is enabled.");

        Session oSession = Session.getActiveSession();
        if (oSession == null) {
            if (savedInstanceState != null) {
                // A session saved by onSaveInstanceState is restored first. A new session is
                // created only if none exists or the restore gave none. An existing active session
                // is left untouched.
                oSession = Session.restoreSession(oActivity, null, null, savedInstanceState);
            }
            if (oSession == null) {
                oSession = new Session(m_oActivity);
            }

            Session.setActiveSession(oSession);
        }

    }

    @Override
    public void onActivityDestroy() {
        logd(TAG, "onActivityDestroy");
        // The activity is dropped here, so login, graphRequest and showDialog must not be called
        // after destroy.
        m_oActivity = null;
    }

    @Override
    public void onActivityStart(Activity oActivity) {
        logd(TAG, "onActivityStart");
    }

    @Override
    public void onActivityStop(Activity oActivity) {
        logd(TAG, "onActivityStop");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logd(TAG, "onActivityResult");
        // Only results for the SDK's login request code go to the session, and the active session
        // must not be null at that point.
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            Session.getActiveSession().onActivityResult(m_oActivity, requestCode,
                    resultCode, data);
        } else {
            Log.w(TAG, "onActivityResult: ignoring requestCode " + requestCode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logd(TAG, "onSaveInstanceState");
        final Session oSession = Session.getActiveSession();
        // The active session is written into the bundle so onActivityCreate can restore it after
        // recreation.
        Session.saveSession(oSession, outState);
    }

    @Override
    public String getName() {
        return "com.welvodor.facebook";
    }

    /**
     * Initialize the Facebook session with the stored credentials
     */
    public void initialize() {
        logd(TAG, "Facebook session is valid: " + isSessionValid());
        final Session oSession = Session.getActiveSession();
        // The shared status callback is added again on every call, so calling initialize() more
        // than once may deliver each state change more than once.
        oSession.addCallback(statusCallback);

        if (statusCallback == null) {
            logd(TAG, "statusCallback is null !");
        }

        logd(TAG, "current state is " + oSession.getState().toString());

        // Only a session with a cached token is opened here; in any other
        // state nothing is opened.
        if (oSession.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            logd(TAG, "Token found, opening session");
            try {
                oSession.openForRead(new OpenRequest(m_oActivity)
                        .setCallback(statusCallback));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + "/" + e.toString());
            }

            logd(TAG, "Session opening finished");
        } else {
            logd(TAG, "No Token found");
        }
    }

    /**
     * Request new read permissions
     * @param oPermissions permissions to request
     * @param iRequestId request id
     */
    public void requestNewReadPermissions(String[] oPermissions, final int iRequestId) {
        Log.d(TAG, "Facebook session is valid: " + isSessionValid());
        // The requested list is kept so login() can open with these permissions if the session is
        // not yet opened or closed.
        _permissions = Arrays.asList(oPermissions);

        final Session oSession = Session.getActiveSession();

        // New permissions can only be requested on an open session. In any other state the call
        // does nothing and sends no message, so the caller never hears back for this id.
        if (oSession.getState().equals(SessionState.OPENED) ||
                oSession.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) {

            // Only OPENED_TOKEN_UPDATED counts as success. Every other listed state reports
            // failure for this id. The callback is added to the session and also set on the
            // request.
            Session.StatusCallback statusCallbackPermissions = new Session.StatusCallback() {
                // callback when session changes state
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    Log.i(TAG, "Facebook session status updated: " + state.name());
                    switch (state) {
                        case CLOSED:
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case CLOSED_LOGIN_FAILED:
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case CREATED:
                            // When the app is just created
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case CREATED_TOKEN_LOADED:
                            // Session has been created from
                            // cache.
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case OPENED:
                            // We should not arrive here when
                            // updating permissions
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case OPENED_TOKEN_UPDATED:
                            // On updates of token we receive this
                            Log.d(TAG, "Token updated !requestId = " + iRequestId);
                            SendMessage("facebookDidReceiveCustomRequest", String.valueOf(iRequestId));
                            break;
                        default:// do nothing
                            break;
                    }
                    session.removeCallback(this);
                }
            };

            // The callback removes itself once called, so later session changes send nothing more
            // for this id.
            oSession.addCallback(statusCallbackPermissions);
            try {
                oSession.requestNewReadPermissions(new
                        NewPermissionsRequest(m_oActivity, new ArrayList<String>(Arrays
                                .asList(oPermissions)))
                        .setCallback(statusCallbackPermissions));
            } catch (Exception e) {
                Log.e(TAG, "Exception raised: " + e.getMessage());
            }
        }

    }

    /**
     * Request new publish permissions
     * @param oPermissions permissions to request
     * @param iRequestId request id
     */
    public void requestNewPublishPermissions(String[] oPermissions, final int iRequestId) {
        Log.d(TAG, "Facebook session is valid: " + isSessionValid());
        _permissions = Arrays.asList(oPermissions);

        final Session oSession = Session.getActiveSession();

        if (oSession.getState().equals(SessionState.OPENED) ||
                oSession.getState().equals(SessionState.OPENED_TOKEN_UPDATED)) {

            Session.StatusCallback statusCallbackPermissions = new Session.StatusCallback() {
                // callback when session changes state
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    Log.i(TAG, "Facebook session status updated: " + state.name());
                    switch (state) {
                        case CLOSED:
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case CLOSED_LOGIN_FAILED:
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case CREATED:
                            // When the app is just created
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case CREATED_TOKEN_LOADED:
                            // Session has been created from
                            // cache.
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case OPENED:
                            // We should not arrive here when
                            // updating permissions
                            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
                            break;
                        case OPENED_TOKEN_UPDATED:
                            // On updates of token we receive this
                            Log.d(TAG, "Token updated !requestId = " + iRequestId);
                            SendMessage("facebookDidReceiveCustomRequest", String.valueOf(iRequestId));
                            break;
                        default:// do nothing
                            break;
                    }
                    session.removeCallback(this);
                }
            };

            // Like the read variant, this callback removes itself once called.
            oSession.addCallback(statusCallbackPermissions);
            try {
                oSession.requestNewPublishPermissions(new
                        NewPermissionsRequest(m_oActivity, new ArrayList<String>(Arrays
                                .asList(oPermissions)))
                        .setCallback(statusCallbackPermissions));
            } catch (Exception e) {
                Log.e(TAG, "Exception raised: " + e.getMessage());
            }
        }

    }


    /**
     * @return true if we have a valid session.
     */
    public boolean isSessionValid() {
        logd(TAG, "isSessionValid");
        final Session oSession = Session.getActiveSession();
        // This throws if there is no active session. onActivityCreate ensures there is one.
        return oSession.isOpened();
    }

    /**
     * @return the access (session) token or empty string if there isn't any
     *         valid token
     */
    public String getSessionToken() {
        logd(TAG, "getSessionToken");
        final Session oSession = Session.getActiveSession();

        String sAccessToken = oSession.getAccessToken();

        // A null token is turned into "" so callers always get a string.
        if (sAccessToken == null) {
            sAccessToken = "";
        }

        return sAccessToken;
    }

    /**
     * @return token expiration date in milliseconds, or empty string if there is none
     */
    public String getExpirationDate() {
        logd(TAG, "getExpirationDate");
        final Session oSession = Session.getActiveSession();
        final Date oDate = oSession.getExpirationDate();
        // The date is sent as a string of milliseconds since the epoch, for example
        // "1700000000000". An empty string means no expiration date.
        return oDate == null ? "" : Long.valueOf(oDate.getTime()).toString();
    }

    /**
     * Show Facebook login dialog. If there is no stored Facebook session the Facebook login dialog
     * will appear.
     */
    public void login() {

        logd(TAG, "showLoginDialog. Requesting Facebook authorization.");

        // Session opening must run on the UI thread. m_oActivity must be set, and it is null after
        // onActivityDestroy.
        m_oActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Session oSession = Session.getActiveSession();

                // A session that is neither opened nor closed, such as CREATED, is opened with the
                // stored permissions. Opened or closed sessions go through openActiveSession,
                // which allows login UI to be shown.
                if (!oSession.isOpened() && !oSession.isClosed()) {
                    logd(TAG, "Open for publish");
                    oSession.openForRead(new OpenRequest(m_oActivity)
                            .setCallback(statusCallback).
                            setPermissions(_permissions));
                } else {
                    logd(TAG, "Open Active session");
                    // The permissions stored in _permissions are not passed on this path.
                    Session.openActiveSession(m_oActivity, true, statusCallback);
                }
            }
        });
    }


    /**
     * Destroy stored Facebook session.
     */
    public void logout() {
        logd(TAG, "logout");
        final Session oSession = Session.getActiveSession();
        // A closed session is left as it is. Any other state closes the session and clears the
        // cached token.
        if (!oSession.isClosed()) {
            // This call will delete tokens and close session.
            oSession.closeAndClearTokenInformation();
        }
    }

    /**
     * Create a bundle of parameters for a Facebook Graph API request.
     * @param sParameters string like "key1=value1&key2=value2"
     * @return a Facebook Bundle
     */
    private static Bundle createBundleFromString(final String sParameters) {
        final Bundle oParametersBundle = new Bundle();

        final StringTokenizer st = new StringTokenizer(sParameters, "&");

        while (st.hasMoreTokens()) {
            // Extract key/value pair.
            final String sPair = st.nextToken();
            // Both nextToken calls throw NoSuchElementException when a pair has no "=" or nothing
            // after it, such as "key" or "key=", so the null check below never filters anything.
            // An empty input string yields an empty bundle.
            final StringTokenizer stPair = new StringTokenizer(sPair, "=");
            // Extract the keys and values separately.
            final String sKey = stPair.nextToken();
            final String sValue = stPair.nextToken();
            // Put the request parameter into the bundle if it isn't null.
            if (sKey != null && sValue != null) {
                oParametersBundle.putString(sKey, sValue);
            }
        }
        return oParametersBundle;
    }

    /**
     * Make a request to the Facebook Graph API. Requires an opened session.
     * A Facebook Request can be a read, post or delete.
     * @param sGraphPath the "ConnectionType" part of the Facebook Request. For example:
     *            "me/friends" to
     *            get your friends, "me/feed" to get your feed and "me" to get information
     *            about you.
     * @param sHttpMethod the Http method to use in the request: GET, POST, DELETE.
     * @param oParameters a bundle containing the request parameters.
     * @param iRequestId request id to identify the request. You may want to use this if you are
     *            making
     *            more than one request at the same time.
     */
    public void graphRequest(final String sGraphPath, final String sHttpMethod,
            final Bundle oParameters, final int iRequestId) {
        logd(TAG, "graphRequest");
        Session oSession = Session.getActiveSession();

        // If there was a problem communicating with Facebook the user is probably not logged in.
        if (oSession.isOpened()) {

            logd(TAG, "graphRequest. Graph path=" + sGraphPath +
                    ", Parameters = " + oParameters +
                    ", HTTP method = " + sHttpMethod);

            // An unrecognised method name falls back to GET. A null method name throws here.
            HttpMethod oHttpMethod = HttpMethod.GET;
            if (sHttpMethod.equalsIgnoreCase("GET")) {
                oHttpMethod = HttpMethod.GET;
            } else if (sHttpMethod.equalsIgnoreCase("POST")) {
                oHttpMethod = HttpMethod.POST;
            } else if (sHttpMethod.equalsIgnoreCase("DELETE")) {
                oHttpMethod = HttpMethod.DELETE;
            }

            final Request req = new Request(oSession, sGraphPath,
                    oParameters, oHttpMethod, new Request.Callback() {

                        @Override
                        public void onCompleted(Response response) {
                            // Callback to handle what happens after the request
                            if (iRequestId != -1) {
                                final FacebookRequestError oError = response.getError();
                                if (oError == null) {
                                    // The result is kept under its id until getRequestResult takes
                                    // it. A second request with the same id replaces an unread
                                    // result.
                                    _requestResults.put(iRequestId,
                                            response.getGraphObject().getInnerJSONObject().
                                                    toString());
                                    SendMessage("facebookDidReceiveCustomRequest",
                                            String.valueOf(iRequestId));
                                } else {
                                    String sRequestResult = "";
                                    // Catching an exception to avoid crashes in
                                    // sdk code.
                                    try {
                                        // getRequestResult may return null, so this is guarded. On
                                        // any exception an empty string is stored, and the failure
                                        // message is still sent.
                                        sRequestResult = oError.getRequestResult().toString();
                                    } catch (Exception e) {
                                        logd(TAG, "Request.OnCompleted. Catched exception: " +
                                                e);
                                    }
                                    _requestResults.put(iRequestId, sRequestResult);
                                    SendMessage("facebookCustomRequestDidFail",
                                            String.valueOf(iRequestId));
                                }
                            }
                        }
                    });
            // The request is built on the calling thread but executed from the UI thread, so the
            // callback runs on whatever thread the SDK uses for Request completions.
            m_oActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request.executeBatchAsync(req);
                }
            });

        } else {
            Log.w(TAG, "Facebook has not been initiliazed. Aborting.");
            // The failure message goes out even when the id is -1, unlike the completion callback,
            // which stays silent for -1.
            SendMessage("facebookCustomRequestDidFail", String.valueOf(iRequestId));
        }

    }

    /**
     * Shows the Facebook WebDialog created with parameters.
     * @param sAction the action to be executed. For example "apprequests" to open the dialog for
     *            sending or managing app requests, or "feed" for the feed dialog.
     * @param oParameters the parameters the dialog needs, following the official Facebook
     *            dialog specs.
     */
    public void showDialog(final String sAction, final Bundle oParameters) {
        // Show the dialog
        final Session oSession = Session.getActiveSession();
        logd(TAG, "showDialog");
        // A session that is not open reports the failure at once instead of building a dialog.
        if (oSession.isOpened()) {
            final WebDialog.Builder oBuilder = new WebDialog.Builder(m_oActivity, oSession,
                    sAction, oParameters);
            // One object acts as both listeners, so a back-press cancel and an in-dialog cancel
            // both send "facebookDialogDidNotComplete".
            final ShowDialogListener oListener = new ShowDialogListener();
            oBuilder.setOnCompleteListener(oListener);

            // The dialog has to be built and shown on the UI thread
            m_oActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebDialog oDialog = oBuilder.build();
                    oDialog.setOnCancelListener(oListener);
                    oDialog.show();
                }
            });
        } else {
            Log.w(TAG, "showDialog. Facebook has not been initiliazed. Aborting.");
            SendMessage("facebookDialogDidFailWithError", "Facebook has not been initialized.");
        }

    }

    /**
     * Callback event from Facebook on login and logout.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        // callback when session changes state
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.i(TAG, "Facebook session status updated: " + state.name());
            switch (state) {
                case CLOSED:
                    logd(TAG, "You have logged out! ");
                    SendMessage("facebookDidLogout", "");
                    break;
                case CLOSED_LOGIN_FAILED:
                    // This assumes exception is non-null when the state is CLOSED_LOGIN_FAILED.
                    Log.e(TAG, "Login Failed: " + exception.toString());
                    SendMessage("facebookLoginDidFail", exception.getMessage());
                    break;
                case CREATED:
                    // When the app is just created
                    break;
                case CREATED_TOKEN_LOADED:
                    // Session has been created from cache.
                    break;
                // OPENED sends the login-succeeded message each time a session opens, including
                // when a cached token is opened by initialize().
                case OPENED:
                    logd(TAG, "You have logged in! ");
                    SendMessage("facebookLoginSucceeded", "");
                    break;
                case OPENED_TOKEN_UPDATED:
                    // On updates of token we receive this
                    Log.d(TAG, "Token updated !");
                    SendMessage("tokenUpdated", "");
                    break;
                default:// do nothing
                    break;
            }
        }
    }

    private class ShowDialogListener implements WebDialog.OnCompleteListener,
            DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialog) {
            logd(TAG, "Facebook WebDialog onCancel: " + dialog);
            SendMessage("facebookDialogDidNotComplete", "");
        }

        public void onComplete(Bundle values, FacebookException error) {
            logd(TAG, "Facebook WebDialog onComplete: " + values + ", " + error);

            if (error != null) {

                try {
                    // The error is rethrown only to pick a catch by its type. The cancel subclass
                    // is caught first, so a user cancel reports "did not complete" and every other
                    // FacebookException reports an error with its message, or "" when the message
                    // is null.
                    throw error;
                } catch (FacebookOperationCanceledException e) {
                    SendMessage("facebookDialogDidNotComplete", "");
                } catch (FacebookException e) {
                    String sMessage = error.getMessage();
                    if (sMessage == null) {
                        sMessage = "";
                    }
                    SendMessage("facebookDialogDidFailWithError", sMessage);
                }
            } else {
                // Send 'completed' message
                SendMessage("facebookDialogDidComplete", "");
            }
        }
    }

    // SendMessage to the native FacebookManager object
    private void SendMessage(final String sEvent, final String sParameter) {
        // Every event goes to the receiver named "FacebookManager" with a single string parameter.
        sendMessage("FacebookManager", sEvent, sParameter);
    }

    /**
     * Reading a result removes it, so each stored result can be read only once. An unknown or
     * already read id returns null.
     */
    private String getRequestResult(final int id) {
        String result = _requestResults.get(id);
        _requestResults.remove(id);
        return result;
    }

    // Facebook error codes
    final static int E_FACEBOOK_ERROR_FBE = -100;
    final static int E_FACEBOOK_ERROR_FILE_NOT_FOUND = -99;
    final static int E_FACEBOOK_ERROR_IO_EXCEPTION = -98;
    final static int E_FACEBOOK_ERROR_MALFORMED_URL = -97;
    final static int E_FACEBOOK_ERROR_DIALOG = -96;
    final static int E_FACEBOOK_ERROR_CANCEL = -95;

    // Request codes
    final static int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
}
