/*
 * Plain data holder for one exchange offer, with String fields and plain getters and setters.
 */
package com.solratra.auction.bean;

/**
 * One offer of exchangeList's data[]: score points buy coin.
 */
public class IntegralToDouBean {

    private String id;
    /**
     * score and coin stay text; comparing them with a balance needs parsing first.
     */
    private String score;
    private String coin;
    private String end_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
