package com.solratra.auction.bean;

import java.util.List;

/**
 * One show-off post of the Sunburn lists, as ShaiDanedAdapter shows it: the poster's name and
 * avatar (head), the time, the star score, the remark, the goods title and the photo paths.
 */
public class ShaiDanBean {

    private String name;
    private String head;
    private String time;
    private int score;
    private String remark;
    private String title;
    private List<String> thumbs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }
}
