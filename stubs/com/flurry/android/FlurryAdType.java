// Stand-in for the Flurry SDK (an analytics and ad service, not rebuilt): see README.
package com.flurry.android;

/**
 * The kind of an ad; the plugin names the type alone.
 */
public enum FlurryAdType {
}
