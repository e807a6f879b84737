package com.solratra.auction.utils;

/**
 * Server addresses. Both point at the backend stand-in on this machine; base_url ends with "/"
 * because every request path is relative.
 */
public class SysConstant {
    public static String base_url = "http://127.0.0.1:8620/";
    public static String ws_url = "ws://127.0.0.1:8620/ws";
}
