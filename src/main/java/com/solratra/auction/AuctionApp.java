package com.solratra.auction;

import android.app.Application;

/**
 * The application; keeps its instance so code without a Context (preferences, HTTP cache) can
 * reach one.
 */
public class AuctionApp extends Application {

    private static AuctionApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AuctionApp getInstance() {
        return instance;
    }
}
