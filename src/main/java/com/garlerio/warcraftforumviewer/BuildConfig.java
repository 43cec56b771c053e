package com.garlerio.warcraftforumviewer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
