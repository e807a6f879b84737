package com.solratra.auction.bean;

/**
 * One team member of the team list; its fields are the keys TeamAdapter shows.
 */
public class TeamBean {
}
