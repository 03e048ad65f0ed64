/*
 * Base for RecyclerView adapters that keep their rows in an internal list and report row taps by
 * position. Subclasses create holders and bind them in onBindViewHolderImp. onBindViewHolder calls
 * that method, then sets a click listener on the row that passes the bound position to the
 * listener set with setOnItemClickListener.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private List<T> items;
    protected Context context;
    protected RecyclerViewOnItemClickListener mItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Replaces the contents in place, and addItems does the notify.
     */
    public void reset(List<T> items) {
        this.items.clear();
        addItems(items);
    }

    public void addItem(T item) {
        if (item == null) {
            return;
        }
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. Otherwise the items are appended and the whole list is redrawn.
     */
    public void addItems(List<T> items) {
        if (items == null) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Unlike the add and clear methods, this does not call notifyDataSetChanged, so the caller
     * must call it before the list redraws.
     */
    public void remove(T object) {
        items.remove(object);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        onBindViewHolderImp(holder, position);
        // The listener is attached on every bind and reads mItemClickListener at tap time, so a
        // listener set later still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    public T getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void showError() {
    }

    public abstract void onBindViewHolderImp(VH holder, final int position);

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    public interface RecyclerViewOnItemClickListener {
        void onItemClick(int position);
    }
}
