/*
 * Reserves right and bottom space for every item in getItemOffsets, then paints that space in
 * onDraw as two rectangles per visible child. Rows and columns are derived from the adapter
 * position and the grid's span count, with a plain list treated as one column.
 */
package com.braralor.Blueview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Solid dividers below each row and between the columns of a grid or a vertical list.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final Rect mBounds = new Rect();
    private final int mSize;
    private final boolean mDrawLast;

    /** A 1 dp light grey divider. */
    public DividerGridItemDecoration(Context context) {
        this(context, Math.round(context.getResources().getDisplayMetrics().density), 0xFFDDDDDD);
    }

    public DividerGridItemDecoration(Context context, int size, int color) {
        this(context, size, color, true);
    }

    /** drawLast false leaves no divider below the last row. */
    public DividerGridItemDecoration(Context context, int size, int color, boolean drawLast) {
        mSize = size;
        mPaint.setColor(color);
        mDrawLast = drawLast;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any layout manager other than a grid counts as a single column.
        int span = parent.getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Assumes each item takes one span: with 3 columns, positions 2, 5 and 8 end a row and get
        // no right gap.
        boolean lastColumn = (position + 1) % span == 0;
        // The last row holds count - 1 modulo span, plus one, items: count 7 and span 3 give 1, so
        // only position 6; count 6 gives 3, so positions 3 to 5.
        boolean lastRow = position >= count - ((count - 1) % span + 1);
        outRect.set(0, 0, lastColumn ? 0 : mSize, lastRow && !mDrawLast ? 0 : mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The decorated bounds include the offsets set above, so the rectangles fill exactly
            // the reserved gaps.
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
            // The bottom strip runs to the bounds' right edge, so it also fills the corner where
            // both gaps meet.
            c.drawRect(child.getLeft(), child.getBottom(), mBounds.right, mBounds.bottom, mPaint);
            c.drawRect(child.getRight(), child.getTop(), mBounds.right, child.getBottom(), mPaint);
        }
    }
}
