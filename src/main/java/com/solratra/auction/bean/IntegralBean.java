package com.solratra.auction.bean;

/**
 * One row of a coin or points log (data[] of the log lists); its fields are the keys
 * IntegralListAdapter shows.
 */
public class IntegralBean {
}
