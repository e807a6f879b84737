package com.solratra.auction.widget;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Callbacks of WheelSurfView: a tap on its go button, each frame of the spin, and the stop.
 */
public interface RotateListener {

    void rotateBefore(ImageView goImg);

    void rotating(ValueAnimator valueAnimator);

    /**
     * @param position the 1-based position given to startRotate
     * @param des      the text of the slice that stopped under the pointer
     */
    void rotateEnd(int position, String des);
}
