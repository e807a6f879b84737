/*
 * Stand-in for arjinmc's RecyclerViewItemDecoration (not served here): lines of one colour and
 * thickness between the rows of a vertical list, optionally above the first row and below the
 * last.
 */
package com.arjinmc.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private int thickness;
    private boolean firstLineVisible, lastLineVisible;

    private RecyclerViewItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position == 0 && firstLineVisible ? thickness : 0, 0,
                position < state.getItemCount() - 1 || lastLineVisible ? thickness : 0);
    }

    /**
     * This stub only draws lines between the rows of a vertical list, while the arjinmc library
     * also offers horizontal and grid modes, chosen on its Builder with mode().
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Rect offsets = new Rect();
            getItemOffsets(offsets, child, parent, state);
            int top = child.getTop() + Math.round(child.getTranslationY());
            int bottom = child.getBottom() + Math.round(child.getTranslationY());
            c.drawRect(parent.getPaddingLeft(), top - offsets.top, parent.getWidth() - parent.getPaddingRight(), top, paint);
            c.drawRect(parent.getPaddingLeft(), bottom, parent.getWidth() - parent.getPaddingRight(), bottom + offsets.bottom, paint);
        }
    }

    public static class Builder {

        private final RecyclerViewItemDecoration decoration = new RecyclerViewItemDecoration();

        public Builder(Context context) {
        }

        public Builder color(int color) {
            decoration.paint.setColor(color);
            return this;
        }

        /** A colour such as "#80ffffff". */
        public Builder color(String color) {
            return color(Color.parseColor(color));
        }

        public Builder thickness(int thickness) {
            decoration.thickness = thickness;
            return this;
        }

        public Builder firstLineVisible(boolean visible) {
            decoration.firstLineVisible = visible;
            return this;
        }

        public Builder lastLineVisible(boolean visible) {
            decoration.lastLineVisible = visible;
            return this;
        }

        public RecyclerViewItemDecoration create() {
            return decoration;
        }
    }
}
