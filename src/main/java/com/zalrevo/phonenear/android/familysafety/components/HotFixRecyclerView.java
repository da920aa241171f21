/*
 * A RecyclerView that behaves like the stock one, except that stopScroll drops any
 * NullPointerException thrown by the superclass call.
 */
package com.zalrevo.phonenear.android.familysafety.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HotFixRecyclerView extends RecyclerView
{
    public HotFixRecyclerView(Context context)
    {
        super(context);
    }

    public HotFixRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HotFixRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

	/*
     * work-around, to prevent a crash with a NullPointerException thrown while stopping the scroll
     */
    @Override
    public void stopScroll()
    {
        try
        {
            // Only NullPointerException is caught, and it is dropped without logging; any other
            // exception still propagates.
            super.stopScroll();
        }
        catch (NullPointerException ex)
        {
        }
    }

}
