// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook;

/**
 * A failure reported by the SDK.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
