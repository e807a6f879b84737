package com.solratra.auction.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class Utils {

    public static boolean noEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Full URL of a server image path: a path that is already a URL is kept, otherwise it is put
     * after imgUrl, or after the server address when imgUrl is empty.
     */
    public static String getImgUrl(String imgUrl, String img) {
        if (img.startsWith("http")) {
            return img;
        }
        String base = noEmpty(imgUrl) ? imgUrl : SysConstant.base_url;
        if (base.endsWith("/") && img.startsWith("/")) {
            img = img.substring(1);
        }
        return base + img;
    }

    public static String getImgUrl(String img) {
        return getImgUrl(null, img);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Product of two decimal strings, rounded half up to scale places.
     */
    public static String mul(String v1, String v2, int scale) {
        return new BigDecimal(v1).multiply(new BigDecimal(v2)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Reads the image file and returns it as JPEG bytes in Base64.
     */
    public static String bitmapToBase64(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
