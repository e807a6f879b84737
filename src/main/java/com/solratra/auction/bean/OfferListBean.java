package com.solratra.auction.bean;

/**
 * One bid of an auction's price log; its fields are the keys OfferListAdapter shows.
 */
public class OfferListBean {

    private String name;
    private String price;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
