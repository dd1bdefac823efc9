// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * A login on this device. Opening it without a token cached by an earlier login starts the login
 * screen, whose answer comes back through onActivityResult; each change of state goes to the
 * session's callbacks.
 */
public class Session {

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final String TOKEN_CACHE = "com.facebook.Session";
    private static final String SAVED_SESSION = "com.facebook.Session.saved";
    private static final String KEY_STATE = "state";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRES = "expires";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static Session s_oActiveSession;

    private final SharedPreferences mTokenCache;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private Date mExpirationDate;
    private List<String> mPermissions = new ArrayList<String>();
    // What the login screen now on show asks for, and whether it adds to an open session.
    private ArrayList<String> mPendingPermissions;
    private boolean mPendingIsNewPermissions;

    /**
     * This stub needs no application ID, unlike the SDK's Session, which reads one from the
     * manifest metadata and throws without it.
     */
    public Session(Context context) {
        this(context, null);
        long lExpires = mTokenCache.getLong(KEY_EXPIRES, 0);
        if (mTokenCache.contains(KEY_TOKEN) && lExpires > System.currentTimeMillis()) {
            mState = SessionState.CREATED_TOKEN_LOADED;
            mAccessToken = mTokenCache.getString(KEY_TOKEN, null);
            mExpirationDate = new Date(lExpires);
            mPermissions.addAll(mTokenCache.getStringSet(KEY_PERMISSIONS,
                    Collections.<String>emptySet()));
        }
    }

    private Session(Context context, SharedPreferences tokenCache) {
        mTokenCache = tokenCache != null ? tokenCache
                : context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
    }

    public static Session getActiveSession() {
        return s_oActiveSession;
    }

    public static void setActiveSession(Session session) {
        s_oActiveSession = session;
    }

    /**
     * Makes a new active session and opens it; with allowLoginUI false only a cached token opens
     * it, and otherwise the answer is null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        Session oSession = new Session(activity);
        if (!allowLoginUI && oSession.mState != SessionState.CREATED_TOKEN_LOADED) {
            return null;
        }
        setActiveSession(oSession);
        oSession.openForRead(new OpenRequest(activity).setCallback(callback));
        return oSession;
    }

    public void openForRead(OpenRequest request) {
        authorize(request.mActivity, request.mCallback, request.mPermissions, false);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        authorize(request.mActivity, request.mCallback, request.mPermissions, true);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        authorize(request.mActivity, request.mCallback, request.mPermissions, true);
    }

    private void authorize(Activity activity, StatusCallback callback, List<String> permissions,
            boolean isNewPermissions) {
        if (callback != null) {
            addCallback(callback);
        }
        if (!isNewPermissions && mState == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED, null);
            return;
        }
        mPendingPermissions = permissions == null ? new ArrayList<String>()
                : new ArrayList<String>(permissions);
        mPendingIsNewPermissions = isNewPermissions;
        if (!isNewPermissions) {
            setState(SessionState.OPENING, null);
        }
        // In this stub the login screen is whatever activity answers this action; the SDK starts
        // its own login activity or the Facebook app.
        activity.startActivityForResult(new Intent(LOGIN_ACTION)
                .putStringArrayListExtra(KEY_PERMISSIONS, mPendingPermissions),
                DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    /**
     * The login screen's answer: RESULT_OK grants what it asked for with a new token; any other
     * result turns it down.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || mPendingPermissions == null) {
            return false;
        }
        List<String> oAskedFor = mPendingPermissions;
        mPendingPermissions = null;
        if (resultCode == Activity.RESULT_OK) {
            if (!mPendingIsNewPermissions) {
                mPermissions.clear();
            }
            mPermissions.removeAll(oAskedFor);
            mPermissions.addAll(oAskedFor);
            // This stub makes the token up locally, as 32 hex digits, and sets the expiry a fixed
            // sixty days ahead. In the SDK, both the token and its expiry come back from the
            // Facebook login.
            mAccessToken = UUID.randomUUID().toString().replace("-", "");
            mExpirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
            mTokenCache.edit().putString(KEY_TOKEN, mAccessToken)
                    .putLong(KEY_EXPIRES, mExpirationDate.getTime())
                    .putStringSet(KEY_PERMISSIONS, new HashSet<String>(mPermissions)).apply();
            setState(mPendingIsNewPermissions ? SessionState.OPENED_TOKEN_UPDATED
                    : SessionState.OPENED, null);
        } else {
            Exception oReason = new FacebookOperationCanceledException(
                    resultCode == Activity.RESULT_CANCELED ? "The user turned down the login screen."
                            : "The login screen failed with result " + resultCode + ".");
            setState(mPendingIsNewPermissions ? SessionState.OPENED
                    : SessionState.CLOSED_LOGIN_FAILED, oReason);
        }
        return true;
    }

    public void closeAndClearTokenInformation() {
        mTokenCache.edit().clear().apply();
        mAccessToken = null;
        mExpirationDate = null;
        mPermissions.clear();
        mPendingPermissions = null;
        setState(SessionState.CLOSED, null);
    }

    public void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        for (StatusCallback oCallback : new ArrayList<StatusCallback>(mCallbacks)) {
            oCallback.call(this, state, exception);
        }
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public static void saveSession(Session session, Bundle bundle) {
        Bundle oSaved = new Bundle();
        oSaved.putString(KEY_STATE, session.mState.name());
        oSaved.putString(KEY_TOKEN, session.mAccessToken);
        if (session.mExpirationDate != null) {
            oSaved.putLong(KEY_EXPIRES, session.mExpirationDate.getTime());
        }
        oSaved.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.mPermissions));
        bundle.putBundle(SAVED_SESSION, oSaved);
    }

    /**
     * The session that saveSession put in the bundle, or null when it holds none.
     */
    public static Session restoreSession(Context context, SharedPreferences tokenCache,
            StatusCallback callback, Bundle bundle) {
        // This stub takes SharedPreferences for the token cache where the SDK takes a
        // TokenCachingStrategy.
        Bundle oSaved = bundle.getBundle(SAVED_SESSION);
        if (oSaved == null) {
            return null;
        }
        Session oSession = new Session(context, tokenCache);
        oSession.mState = SessionState.valueOf(oSaved.getString(KEY_STATE));
        oSession.mAccessToken = oSaved.getString(KEY_TOKEN);
        oSession.mExpirationDate = oSaved.containsKey(KEY_EXPIRES)
                ? new Date(oSaved.getLong(KEY_EXPIRES)) : null;
        oSession.mPermissions = oSaved.getStringArrayList(KEY_PERMISSIONS);
        if (callback != null) {
            oSession.addCallback(callback);
        }
        return oSession;
    }

    public static class OpenRequest {
        private final Activity mActivity;
        private StatusCallback mCallback;
        private List<String> mPermissions;

        public OpenRequest(Activity activity) {
            mActivity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = permissions;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final Activity mActivity;
        private final List<String> mPermissions;
        private StatusCallback mCallback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mActivity = activity;
            mPermissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }
}
