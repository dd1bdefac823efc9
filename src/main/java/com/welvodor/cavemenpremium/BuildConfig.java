package com.welvodor.cavemenpremium;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
