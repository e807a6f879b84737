/*
 * Measures and empties the app's internal cache folder and, when one exists, its external cache
 * folder. getTotalCacheSize walks each folder recursively, sums the file lengths and formats the
 * total. clearAllCache walks the same folders and deletes their contents but keeps the folders
 * themselves.
 */
package com.solratra.auction.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir gives null when shared storage is not available, and that folder is
        // then skipped.
        if (context.getExternalCacheDir() != null) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, so such a folder counts as zero
        // bytes.
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // The folder's contents go first because a folder can only be deleted once it
                    // is empty.
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    /**
     * e.g. "0K", "512K", "1.50M", "2.00G".
     */
    private static String getFormatSize(long size) {
        // Below 1 MB the bytes are divided as whole numbers, so 1500 bytes gives "1K" and 1023
        // gives "0K". 1572864 bytes reaches the next branch and gives "1.50M".
        if (size < 1024 * 1024) {
            return size / 1024 + "K";
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fM", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fG", size / (1024.0 * 1024 * 1024));
    }
}
