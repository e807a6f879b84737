package com.solratra.auction.bean;

/**
 * One row of freeCoinDetail's data[]: a commission paid in bonus coin, what it was for and when.
 */
public class CommissionInfoBean {

    private String title;
    private String coin;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
