package com.galvetor.jfr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
