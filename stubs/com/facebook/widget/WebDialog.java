// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * A dialog for an action such as "feed". Once shown, dismissing it completes the action with its
 * parameters; cancelling it (the back key) goes to its cancel listener alone.
 */
public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String mAction;
    private final Bundle mParameters;
    private final OnCompleteListener mListener;
    private boolean mFinished;

    private WebDialog(Context context, String action, Bundle parameters,
            OnCompleteListener listener) {
        super(context);
        setTitle(action);
        mAction = action;
        mParameters = parameters;
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (mAction == null || mAction.length() == 0) {
            finish(null, new FacebookException("The dialog has no action."));
        }
    }

    @Override
    public void cancel() {
        // Cancelling never reaches the listener here, unlike the SDK, which reports a cancel to it
        // as a FacebookOperationCanceledException.
        mFinished = true;
        super.cancel();
    }

    @Override
    public void dismiss() {
        finish(mParameters, null);
    }

    private void finish(Bundle values, FacebookException error) {
        if (!mFinished) {
            mFinished = true;
            if (mListener != null) {
                mListener.onComplete(values, error);
            }
        }
        super.dismiss();
    }

    public static class Builder {
        private final Context mContext;
        private final String mAction;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        /**
         * The session is ignored here; the SDK dialog draws its app id and access token from it.
         */
        public Builder(Context context, Session session, String action, Bundle parameters) {
            mContext = context;
            mAction = action;
            mParameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mAction, mParameters, mListener);
        }
    }
}
