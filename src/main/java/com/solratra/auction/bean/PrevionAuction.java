/*
 * Plain data holder for one earlier period of an auction, identified by auction_id together with
 * period.
 */
package com.solratra.auction.bean;

/**
 * One past period of an auction; status 0 means that period is still running.
 */
public class PrevionAuction {

    /**
     * 0 is also the int default, so a period whose status was never set reads as still running.
     */
    private int status;
    private String auction_id;
    private String period;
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
