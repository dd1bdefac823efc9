// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook;

/**
 * The states a Session goes through.
 */
public enum SessionState {
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
