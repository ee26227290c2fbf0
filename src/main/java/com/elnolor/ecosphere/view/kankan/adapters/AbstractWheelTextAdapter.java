/*
 * Builds wheel rows whose text comes from the subclass's getItemText. getItem creates a row when
 * no convertView is given and fills its text view; getEmptyItem creates the same kind of row
 * without text. It keeps its own DataSetObserver list, which subclasses notify through
 * notifyDataChangedEvent or notifyDataInvalidatedEvent; WheelView registers there to rebuild its
 * rows.
 */
package com.elnolor.ecosphere.view.kankan.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * A WheelViewAdapter whose rows show getItemText: a plain TextView, or the given item layout
 * (and its text view, or the layout itself when it is a TextView).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /**
     * As an item resource, both constants make getView build a plain TextView; as a text resource,
     * NO_RESOURCE means the row itself is the text view when it is a TextView.
     */
    protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    protected static final int NO_RESOURCE = 0;

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private List<DataSetObserver> datasetObservers;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            // Out-of-range indices give null, and WheelView puts a blank View in its place.
            return null;
        }
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text is shown as empty.
            textView.setText(text == null ? "" : text);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        return convertView;
    }

    private View getView(int resource, ViewGroup parent) {
        // The built-in row is centred, 24 sp text (setTextSize(float) uses sp), with 8 px of top
        // and bottom padding.
        if (resource == TEXT_VIEW_ITEM_RESOURCE || resource == NO_RESOURCE) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(24);
            textView.setPadding(0, 8, 0, 8);
            return textView;
        }
        return LayoutInflater.from(context).inflate(resource, parent, false);
    }

    private TextView getTextView(View view, int textResource) {
        // With NO_RESOURCE and a row that is not a TextView, this gives null and no text is set.
        if (textResource == NO_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        }
        // With a text id, the view is looked up inside the row, and the cast throws
        // ClassCastException if it is not a TextView.
        return textResource == NO_RESOURCE ? null : (TextView) view.findViewById(textResource);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            // The list is created on the first registration; the notify methods do nothing before
            // that.
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    protected void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onChanged();
            }
        }
    }

    protected void notifyDataInvalidatedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : datasetObservers) {
                observer.onInvalidated();
            }
        }
    }
}
