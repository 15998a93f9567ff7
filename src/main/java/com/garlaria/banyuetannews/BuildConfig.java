package com.garlaria.banyuetannews;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
