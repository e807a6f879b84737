package com.solratra.auction.utils;

import android.os.CountDownTimer;

/**
 * A countdown that reports each second and the end to its listener, on the thread that started
 * it.
 */
public class CountTimer {

    private CountDownTimer timer;
    private CountTimerListener listener;

    public void setCountTimerListener(CountTimerListener listener) {
        this.listener = listener;
    }

    public void startCount(long millis) {
        cancelCountTimer();
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.mTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.mFinish();
            }
        }.start();
    }

    public void cancelCountTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Cancels the countdown and drops the listener; used when the owner goes away.
     */
    public void stopCountTimer() {
        cancelCountTimer();
        timer = null;
        listener = null;
    }
}
