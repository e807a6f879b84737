package com.solratra.auction.bean;

/**
 * EventBus event posted by the payment screens; position is the paid row in the list that opened
 * them (-1 when none was passed).
 */
public class PaySucc {

    private int position;

    public PaySucc(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
