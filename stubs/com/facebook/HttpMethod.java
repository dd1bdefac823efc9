// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): see README.
package com.facebook;

/**
 * The methods of a graph request.
 */
public enum HttpMethod {
    GET, POST, DELETE
}
