package com.solratra.auction.bean;

/**
 * One team member of the team list, as TeamAdapter shows it: avatar, name and the time they
 * joined.
 */
public class TeamBean {

    private String thumb;
    private String name;
    private String time;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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
