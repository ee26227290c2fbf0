/*
 * Base for list adapters whose rows all use one layout. getView gets a row holder from
 * BaseAdapterHelper for layoutResId and position, passes it to the subclass's convert with the
 * item, and returns the holder's view. The adapter keeps its own list, which add, remove and
 * replaceAll change; each of them calls notifyDataSetChanged so the list redraws.
 */
package com.elnolor.ecosphere.view.joanzapata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T with one row layout; subclasses fill a row in convert.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // Copies the caller's list, so later changes to that list show only after replaceAll; a
        // null list starts empty.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // A position past the end gives null, and convert then receives that null item.
        return position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
        convert(helper, getItem(position));
        return helper.getView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    public void add(T elem) {
        data.add(elem);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        // Removes by index, not by element; an index out of range makes ArrayList throw
        // IndexOutOfBoundsException.
        data.remove(index);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> elem) {
        data.clear();
        data.addAll(elem);
        notifyDataSetChanged();
    }
}
