/*
 * Plain data holder for one transaction row; apart from the int status, every field is a String
 * with a getter and setter.
 */
package com.solratra.auction.bean;

/**
 * One row of newOrder's data[]; status 0 means the auction is still running.
 */
public class NewTransactionBean {

    /**
     * An int defaults to 0, so a row whose status was never set reads as still running.
     */
    private int status;
    private String auction_id;
    private String period;
    private String title;
    private String thumb;
    /**
     * Kept as text; callers that compare or add prices must parse it first.
     */
    private String price;
    private String name;
    private String time;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(String auction_id) {
        this.auction_id = auction_id;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
