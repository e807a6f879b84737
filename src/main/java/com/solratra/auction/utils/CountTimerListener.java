/*
 * Receives CountTimer's callbacks: mTick with the time left, mFinish at the end.
 */
package com.solratra.auction.utils;

public interface CountTimerListener {

    void mTick(long millisUntilFinished);

    void mFinish();
}
