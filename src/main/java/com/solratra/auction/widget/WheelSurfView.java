package com.solratra.auction.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solratra.auction.R;
import com.solratra.auction.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Prize wheel: mTypeNum slices drawn clockwise from the top in the order of the Builder's arrays,
 * a fixed pointer at the top and a go button in the middle. A tap on the button goes to
 * RotateListener.rotateBefore; startRotate(pos) spins the wheel until the slice pos-1 steps
 * counter-clockwise from the first one stands under the pointer, then calls rotateEnd.
 */
public class WheelSurfView extends FrameLayout {

    private PanView panView;
    private ImageView goImg;
    private RotateListener rotateListener;
    private Builder builder;
    private Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path pointer = new Path();

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        panView = new PanView(context);
        addView(panView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        goImg = new ImageView(context);
        goImg.setImageResource(R.drawable.b4_wheel_go);
        int size = DeviceUtils.dip2px(context, 70);
        addView(goImg, new LayoutParams(size, size, Gravity.CENTER));
        goImg.setOnClickListener(v -> {
            if (rotateListener != null) {
                rotateListener.rotateBefore(goImg);
            }
        });
        pointerPaint.setColor(getResources().getColor(R.color.color_f0341f));
    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void setConfig(Builder builder) {
        this.builder = builder;
        panView.invalidate();
    }

    /**
     * Turns each icon by the angle of its slice, so that drawn upright at the slice it faces out
     * from the middle of the wheel.
     */
    public static List<Bitmap> rotateBitmaps(List<Bitmap> source) {
        List<Bitmap> list = new ArrayList<>(source.size());
        for (int i = 0; i < source.size(); i++) {
            Bitmap bitmap = source.get(i);
            Matrix matrix = new Matrix();
            matrix.postRotate(i * 360f / source.size());
            list.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
        return list;
    }

    /**
     * @param pos 1-based: 1 stops the first slice under the pointer, 2 the last one, 3 the one
     *            before it, and so on.
     */
    public void startRotate(final int pos) {
        final int n = builder.mTypeNum;
        // Five full turns, then (pos - 1) slices further clockwise.
        ValueAnimator animator = ValueAnimator.ofFloat(panView.getRotation() % 360, 360 * 5 + (pos - 1) * 360f / n);
        animator.setDuration(5000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            panView.setRotation((float) valueAnimator.getAnimatedValue());
            if (rotateListener != null) {
                rotateListener.rotating(valueAnimator);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (rotateListener != null) {
                    rotateListener.rotateEnd(pos, builder.mDeses[Math.floorMod(n - pos + 1, n)]);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square as wide as the view.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The pointer stays still above the turning pan.
        float c = getWidth() / 2f;
        pointer.reset();
        pointer.moveTo(c - getWidth() * 0.04f, 0);
        pointer.lineTo(c + getWidth() * 0.04f, 0);
        pointer.lineTo(c, getWidth() * 0.07f);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }

    private class PanView extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF rect = new RectF();
        private RectF iconRect = new RectF();
        private Path path = new Path();

        PanView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (builder == null) {
                return;
            }
            int n = builder.mTypeNum;
            float c = getWidth() / 2f;
            float r = c * 0.92f;
            float angle = 360f / n;
            rect.set(c - r, c - r, c + r, c + r);
            textPaint.setColor(builder.mTextColor);
            textPaint.setTextSize(r / 10);
            for (int i = 0; i < n; i++) {
                // Slice i is centred at i * angle clockwise from the top.
                float start = -90 - angle / 2 + i * angle;
                paint.setColor(builder.mColors[i]);
                canvas.drawArc(rect, start, angle, true, paint);
                // The text runs along the rim, centred in its slice.
                path.reset();
                path.addArc(rect, start, angle);
                float arc = (float) (Math.PI * r * angle / 180);
                canvas.drawTextOnPath(builder.mDeses[i], path, (arc - textPaint.measureText(builder.mDeses[i])) / 2, r / 6, textPaint);
                if (builder.mType == 1) {
                    Bitmap icon = builder.mIcons.get(i);
                    double rad = Math.toRadians(start + angle / 2);
                    float x = c + (float) (r * 0.6 * Math.cos(rad));
                    float y = c + (float) (r * 0.6 * Math.sin(rad));
                    float scale = r / 4 / Math.max(icon.getWidth(), icon.getHeight());
                    float w = icon.getWidth() * scale / 2;
                    float h = icon.getHeight() * scale / 2;
                    iconRect.set(x - w, y - h, x + w, y + h);
                    canvas.drawBitmap(icon, null, iconRect, null);
                }
            }
        }
    }

    /**
     * What the wheel shows. mType 1 draws the icons in the slices; any other type only colours
     * and texts.
     */
    public static final class Builder {
        private Integer[] mColors;
        private String[] mDeses;
        private List<Bitmap> mIcons;
        private int mType;
        private int mTextColor;
        private int mTypeNum;

        public Builder setmColors(Integer[] mColors) {
            this.mColors = mColors;
            return this;
        }

        public Builder setmDeses(String[] mDeses) {
            this.mDeses = mDeses;
            return this;
        }

        public Builder setmIcons(List<Bitmap> mIcons) {
            this.mIcons = mIcons;
            return this;
        }

        public Builder setmType(int mType) {
            this.mType = mType;
            return this;
        }

        public Builder setmTextColor(int mTextColor) {
            this.mTextColor = mTextColor;
            return this;
        }

        public Builder setmTypeNum(int mTypeNum) {
            this.mTypeNum = mTypeNum;
            return this;
        }
    }
}
