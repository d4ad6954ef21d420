// Stand-in for com.xiaofeng.android:flowlayoutmanager (not served by any registry): lays the items out in rows, wrapping when the width is used up.
package com.xiaofeng.flowlayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private Alignment alignment = Alignment.LEFT;

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // with an unspecified width (e.g. inside a horizontal scroller) everything goes into one row
        boolean wrap = getWidthMode() != View.MeasureSpec.UNSPECIFIED;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        // Every item is attached and laid out in one pass, and nothing scrolls, unlike the
        // library, which lays out only the visible items and scrolls vertically.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = outerWidth(child);
            if (wrap && !row.isEmpty() && rowWidth + width > right - left) {
                layoutRow(row, rowWidth, top, left, right);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(child);
            rowWidth += width;
            rowHeight = Math.max(rowHeight, outerHeight(child));
        }
        if (!row.isEmpty())
            layoutRow(row, rowWidth, top, left, wrap ? right : left + rowWidth);
    }

    private void layoutRow(List<View> row, int rowWidth, int top, int left, int right) {
        int x = alignment == Alignment.RIGHT ? right - rowWidth
                : alignment == Alignment.CENTER ? left + (right - left - rowWidth) / 2 : left;
        for (View child : row) {
            int width = outerWidth(child);
            layoutDecoratedWithMargins(child, x, top, x + width, top + outerHeight(child));
            x += width;
        }
    }

    private int outerWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }
}
