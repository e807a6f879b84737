package com.solratra.auction.bean;

/**
 * One row of freeCoinDetail's data[]; its fields are the keys CommissionAdapter shows.
 */
public class CommissionInfoBean {
}
