package com.solratra.auction.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solratra.auction.R;

/**
 * A row of five stars for a score, the first num of them lit. A touch lights the stars up to the
 * one under the finger, never fewer than min; a disabled view only shows its score.
 */
public class StarView extends View {

    private static final int COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final int onColor;
    private final int offColor;
    private int num;
    private int min;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = getResources().getColor(R.color.color_ffb018);
        offColor = getResources().getColor(R.color.b6_star_off);
    }

    public void setStar(int num, int min) {
        this.num = num;
        this.min = min;
        invalidate();
    }

    public int getNum() {
        return num;
    }

    /**
     * One five-pointed star centred in the first of the five equal cells; onDraw shifts it along.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cell = w / (float) COUNT;
        float r = Math.min(cell, h) * 0.45f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            float radius = i % 2 == 0 ? r : r * 0.4f;
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float x = cell / 2 + (float) (radius * Math.cos(angle));
            float y = h / 2f + (float) (radius * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) COUNT;
        for (int i = 0; i < COUNT; i++) {
            paint.setColor(i < num ? onColor : offColor);
            canvas.save();
            canvas.translate(i * cell, 0);
            canvas.drawPath(star, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        int n = (int) (event.getX() * COUNT / getWidth()) + 1;
        num = Math.max(min, Math.min(COUNT, n));
        invalidate();
        return true;
    }
}
