package com.solratra.auction.wxapi;

/**
 * WeChat app id and secret, filled from the server's api/wx/getwxconfig.
 */
public class WeiXApp {
    public static String APP_ID;
    public static String APP_SECRET;
}
