package com.elrolin.doodle;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
