/*
 * Plain data holder for one order; the three status fields are ints and the rest are Strings, none
 * of them checked here.
 */
package com.solratra.auction.bean;

/**
 * One order of the order list. process: -1 cancelled, 0 not shipped, 1 shipped, 2 received;
 * pay_status 1 paid. title, thumb and pay_amount are what OrderAdapter shows.
 */
public class OrderBean {

    private String order_id;
    private String order_type;
    /**
     * Unset ints stay 0, so an order never given pay_status reads as unpaid, and one never given
     * process reads as not shipped.
     */
    private int pay_status;
    private int process;
    private int is_sunburn;
    private String title;
    private String thumb;
    /**
     * Kept as text, so totals need parsing first.
     */
    private String pay_amount;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public int getIs_sunburn() {
        return is_sunburn;
    }

    public void setIs_sunburn(int is_sunburn) {
        this.is_sunburn = is_sunburn;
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

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }
}
