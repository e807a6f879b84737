/*
 * Callback that receives the position of a clicked item.
 */
package com.solratra.auction.utils;

public interface OnItemClickListener {

    void onItemClick(int position);
}
