/*
 * Keeps the signed-in member's profile and balances as static values in SharedPreferencesUtils,
 * one fixed key per value, so they live outside any object. setUser copies a login response into
 * those keys in one call, and each getter falls back to an empty string, 0 or false when its key
 * has no value. No instance is ever needed; every method is static. Some values, such as the login
 * flag, num, sex and the reward strings, are not written by setUser and must be set on their own.
 */
package com.solratra.auction.bean;

import com.solratra.auction.utils.SharedPreferencesUtils;

import org.json.JSONObject;

public class User {

    /**
     * Precondition: data must hold an object under "info". optJSONObject returns null when it
     * doesn't, and the next lines would then throw a NullPointerException. By then the token has
     * already been saved, because setToken runs first.
     */
    public static void setUser(JSONObject data) {
        JSONObject info = data.optJSONObject("info");
        // optString stores an empty string for a missing key, so an absent token is saved as ""
        // rather than left unchanged.
        setToken(data.optString("token"));
        setMemberId(info.optString("member_id"));
        setName(info.optString("name"));
        setPhone(info.optString("phone"));

        // optInt yields 0 for a missing or non-numeric value, so a response without coin resets
        // the stored balance to 0 instead of keeping the old one.
        setCoin(info.optInt("coin"));
        setFreeCoin(info.optInt("free_coin"));
        setScore(info.optInt("score"));

        setThumb(info.optString("thumb"));
    }

    public static void setThumb(String thumb) {
        SharedPreferencesUtils.setParam("thumb", thumb);
    }

    public static String getThumb() {
        return SharedPreferencesUtils.getParam("thumb", "");
    }

    public static void setScore(int score) {
        SharedPreferencesUtils.setParam("score", score);
    }

    public static int getScore() {
        return SharedPreferencesUtils.getParam("score", 0);
    }

    public static void setNum(int num) {
        SharedPreferencesUtils.setParam("num", num);
    }

    public static int getNum() {
        return SharedPreferencesUtils.getParam("num", 0);
    }

    public static void setFreeCoin(int free_coin) {
        SharedPreferencesUtils.setParam("free_coin", free_coin);
    }

    public static int getFreeCoin() {
        return SharedPreferencesUtils.getParam("free_coin", 0);
    }

    public static void setCoin(int coin) {
        SharedPreferencesUtils.setParam("coin", coin);
    }

    public static int getCoin() {
        return SharedPreferencesUtils.getParam("coin", 0);
    }

    public static void setPhone(String phone) {
        SharedPreferencesUtils.setParam("phone", phone);
    }

    public static String getPhone() {
        return SharedPreferencesUtils.getParam("phone", "");
    }

    /**
     * Reads false until setLogin(true) is called; setUser does not set this flag, so the caller
     * must set it after a successful login.
     */
    public static boolean isLogin() {
        return SharedPreferencesUtils.getParam("login", false);
    }

    public static void setLogin(boolean login) {
        SharedPreferencesUtils.setParam("login", login);
    }

    public static void setToken(String token) {
        SharedPreferencesUtils.setParam("token", token);
    }

    public static String getToken() {
        return SharedPreferencesUtils.getParam("token", "");
    }

    public static void setMemberId(String member_id) {
        SharedPreferencesUtils.setParam("member_id", member_id);
    }

    public static String getMemberId() {
        return SharedPreferencesUtils.getParam("member_id", "");
    }

    public static void setName(String name) {
        SharedPreferencesUtils.setParam("name", name);
    }

    public static String getName() {
        return SharedPreferencesUtils.getParam("name", "");
    }

    public static void setHistory_reward(String history_reward) {
        SharedPreferencesUtils.setParam("history_reward", history_reward);
    }

    public static String getHistory_reward() {
        return SharedPreferencesUtils.getParam("history_reward", "");
    }

    public static void setToday_reward(String today_reward) {
        SharedPreferencesUtils.setParam("today_reward", today_reward);
    }

    public static String getToday_reward() {
        return SharedPreferencesUtils.getParam("today_reward", "");
    }

    public static void setSex(String sex) {
        SharedPreferencesUtils.setParam("sex", sex);
    }

    public static String getSex() {
        return SharedPreferencesUtils.getParam("sex", "");
    }

    /**
     * Unlike the setters, this touches no single key. Whatever clearParam removes afterwards reads
     * back as each getter's default.
     */
    public static void clear() {
        SharedPreferencesUtils.clearParam();
    }


    /**
     * The key is "real", not "is_real", so code reading the preference directly must use "real".
     */
    public static void setIs_real(int real) {
        SharedPreferencesUtils.setParam("real", real);
    }

    /**
     * Returns 0 when nothing has been stored, which is the same value as a stored 0.
     */
    public static int getIs_real() {
        return SharedPreferencesUtils.getParam("real", 0);
    }


    public static void setVirtual_name(String virtual_name) {
        SharedPreferencesUtils.setParam("virtual_name", virtual_name);
    }

    public static String getVirtual_name() {
        return SharedPreferencesUtils.getParam("virtual_name","");
    }


    public static void setVirtual_coin_name(String virtual_coin_name) {
        SharedPreferencesUtils.setParam("virtual_coin_name", virtual_coin_name);
    }

    public static String getVirtual_coin_name() {
        return SharedPreferencesUtils.getParam("virtual_coin_name","");
    }


    public static void setScore_exchange_name(String score_exchange_name) {
        SharedPreferencesUtils.setParam("score_exchange_name", score_exchange_name);
    }

    public static String getScore_exchange_name() {
        return SharedPreferencesUtils.getParam("score_exchange_name","");
    }

    public static void setAppId(String app_id) {
        SharedPreferencesUtils.setParam("app_id", app_id);
    }

    public static String getAppId() {
        return SharedPreferencesUtils.getParam("app_id","");
    }

    /**
     * Stored under "app_secret" with the same plain setParam call as every other value here.
     */
    public static void setAppSecret(String app_secret) {
        SharedPreferencesUtils.setParam("app_secret", app_secret);
    }

    public static String getAppSecret() {
        return SharedPreferencesUtils.getParam("app_secret","");
    }
}
