package com.solratra.auction;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
