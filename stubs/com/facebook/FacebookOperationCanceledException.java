// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook;

/**
 * The user turned down the login screen, a permission request or a dialog.
 */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
