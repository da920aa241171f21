/*
 * An item decoration that draws the line_divider drawable below each visible child of a
 * RecyclerView, across the list's width inside its padding.
 */
package com.zalrevo.phonenear.android.familysafety.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrevo.phonenear.android.familysafety.R;

public class LineDividerDecoration extends RecyclerView.ItemDecoration
{

    private Drawable divider;

    public LineDividerDecoration(Context context)
    {
        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    /**
     * Runs after the children are drawn, so the divider sits on top of them. No item offsets are
     * set, so no space is reserved for it.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // For a child whose bottom is 120, with a 4 px bottom margin and a 2 px tall drawable,
            // the divider covers 124 to 126.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


}
