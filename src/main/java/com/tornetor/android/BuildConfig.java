package com.tornetor.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
