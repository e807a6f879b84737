/*
 * Plain data holder for one coupon offer; every field is a String with a getter and setter, and
 * nothing is validated or converted here.
 */
package com.solratra.auction.bean;

/**
 * One coupon of securitiesList's data[]; price and coin are kept as strings for display and Utils
 * arithmetic.
 */
public class BuyCouponsBean {

    private String id;
    private String price;
    private String coin;
    private String title;
    /**
     * Kept as received; no date parsing happens in this class.
     */
    private String effective_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEffective_time() {
        return effective_time;
    }

    public void setEffective_time(String effective_time) {
        this.effective_time = effective_time;
    }
}
