/*
 * Reads and writes single values in one private preferences file obtained from the application
 * instance. On a write the stored type follows the value, and on a read it follows the default, so
 * a key must be read with a default of the type it was written with.
 */
package com.solratra.auction.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solratra.auction.AuctionApp;

/**
 * Stores String, int and boolean values in the app's preferences file.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "auction_data";

    private static SharedPreferences getSp() {
        return AuctionApp.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setParam(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        // Anything that is not an Integer or a Boolean is cast to String, so a Long or a Float
        // throws ClassCastException, and null goes to putString.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, (String) object);
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }

    /**
     * Reads the value in the type of the default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(String key, T defaultObject) {
        SharedPreferences sp = getSp();
        Object value;
        if (defaultObject instanceof Integer) {
            value = sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defaultObject);
        } else {
            value = sp.getString(key, (String) defaultObject);
        }
        return (T) value;
    }

    public static void clearParam() {
        getSp().edit().clear().apply();
    }
}
