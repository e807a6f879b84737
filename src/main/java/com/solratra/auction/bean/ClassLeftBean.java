package com.solratra.auction.bean;

/**
 * One auction category of allAuctionCategory's data[]; cid -1 is the client's own "全部" entry.
 */
public class ClassLeftBean {

    private int cid;
    private String name;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
