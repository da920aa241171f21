package com.zalrevo.phonenear.android.familysafety.adapters;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Changes to the list are made under the lock, but notifications are sent outside it and only
 * while notifyEnabled is true.
 */
public abstract class ArrayRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> items;
    private final Object lock = new Object();
    private boolean notifyEnabled = true;

    public ArrayRecyclerAdapter(List<T> items) {
        super();
        this.items = items;
    }

    public ArrayRecyclerAdapter() {
        this(new ArrayList<T>());
    }

    public void addAll(Collection<? extends T> collection) {
        int startPos;
        synchronized (lock) {
            // The size is read before appending, so the insert notification begins at the old end.
            // For example, 3 existing items plus 2 added gives an insert of range (3, 2).
            startPos = getItemCount();
            items.addAll(collection);
        }
        if (notifyEnabled) {
            notifyItemRangeInserted(startPos, collection.size());
        }
    }

    public void clear() {
        synchronized (lock) {
            items.clear();
        }
        if (notifyEnabled) {
            notifyDataSetChanged();
        }
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
