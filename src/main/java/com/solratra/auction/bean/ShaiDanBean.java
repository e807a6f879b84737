package com.solratra.auction.bean;

/**
 * One show-off post of the Sunburn lists; its fields are the keys ShaiDanedAdapter shows.
 */
public class ShaiDanBean {
}
