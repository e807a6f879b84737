/*
 * Plain data holder for one shop item; every field is a String, unchecked and unconverted.
 */
package com.solratra.auction.bean;

/**
 * One goods item of the integral shop's marketlist data[].
 */
public class MarkListBean {

    private String market_id;
    private String title;
    private String thumb;
    /**
     * Both a score and a price field are carried, and neither is parsed here.
     */
    private String score;
    private String price;

    public String getMarket_id() {
        return market_id;
    }

    public void setMarket_id(String market_id) {
        this.market_id = market_id;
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

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
