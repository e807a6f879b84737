package com.solratra.auction.bean;

/**
 * One row of a coin or points log (data[] of the log lists): what it was for, the change and when.
 */
public class IntegralBean {

    private String title;
    private String num;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
