/*
 * Plain data holder for one competition record; String fields are null and int fields 0 until set,
 * and no setter checks or converts its value.
 */
package com.solratra.auction.bean;

/**
 * One row of myauctions' data[]. type is buying, buyed, nobuyed or nopay; texts are strings
 * because they go straight into setText.
 */
public class CompeteBean {

    /**
     * Compare with equals, not ==, since == tests identity and not text.
     */
    private String type;
    /**
     * is_sunburn, process and nobyed_flag are ints, so a record whose value was never set reads as
     * 0 rather than null.
     */
    private int is_sunburn;
    private int process;
    private int nobyed_flag;
    /**
     * Numeric-looking values such as click_num, discount and deal_price stay Strings, so any
     * arithmetic on them must parse first and handle null or unparsable text.
     */
    private String click_num;
    private String discount;
    private String deal_price;
    private String deal_name;
    private String return_free_coin;
    private String thumb;
    private String title;
    private String price;
    private String time;
    /**
     * auction_id and order_id are Strings and are passed on as received.
     */
    private String auction_id;
    private String order_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIs_sunburn() {
        return is_sunburn;
    }

    public void setIs_sunburn(int is_sunburn) {
        this.is_sunburn = is_sunburn;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public int getNobyed_flag() {
        return nobyed_flag;
    }

    public void setNobyed_flag(int nobyed_flag) {
        this.nobyed_flag = nobyed_flag;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDeal_price() {
        return deal_price;
    }

    public void setDeal_price(String deal_price) {
        this.deal_price = deal_price;
    }

    public String getDeal_name() {
        return deal_name;
    }

    public void setDeal_name(String deal_name) {
        this.deal_name = deal_name;
    }

    public String getReturn_free_coin() {
        return return_free_coin;
    }

    public void setReturn_free_coin(String return_free_coin) {
        this.return_free_coin = return_free_coin;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAuction_id() {
        return auction_id;
    }

    public void setAuction_id(String auction_id) {
        this.auction_id = auction_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
