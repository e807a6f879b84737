package com.solratra.auction.bean;

/**
 * One goods item of the integral shop's marketlist data[].
 */
public class MarkListBean {

    private String market_id;

    public String getMarket_id() {
        return market_id;
    }

    public void setMarket_id(String market_id) {
        this.market_id = market_id;
    }
}
