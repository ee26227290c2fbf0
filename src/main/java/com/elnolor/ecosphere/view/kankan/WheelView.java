/*
 * Draws a picker wheel from a private vertical LinearLayout of rows that is built on each measure,
 * or in onDraw after invalidateWheel has dropped it. The rows are taken from the adapter, wrapped
 * modulo the count when cyclic, or are empty rows past the ends. The layout is drawn shifted so
 * the current row sits in the middle, plus the drag offset. Touch moves add to scrollingOffset,
 * and each whole itemHeight of drag calls setCurrentItem, which notifies the changing listeners
 * and triggers a rebuild. Adapter data changes also trigger a rebuild through dataObserver.
 * itemHeight comes from the first rows built and is then kept.
 */
package com.elnolor.ecosphere.view.kankan;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.elnolor.ecosphere.view.kankan.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: shows visibleItems rows of its WheelViewAdapter around the current
 * item, which sits in the middle. Dragging scrolls it row by row (wrapping round when cyclic);
 * tapping a row above or below the middle moves it there. Changes go to the
 * OnWheelChangedListeners, drags to the OnWheelScrollListeners.
 */
public class WheelView extends View {
    /**
     * With 5 rows the shadows cover the 2 rows above and the 2 rows below the middle one.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private boolean drawShadows = true;
    /**
     * Colours for both shadows; onDraw builds the two drawables from this array only when they are
     * null.
     */
    private int[] shadowColors = new int[]{0xFF111111, 0x00AAAAAA, 0x00AAAAAA};
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    /**
     * Null means stale: onMeasure rebuilds it, or onDraw does if no measure pass came first.
     */
    private LinearLayout itemsLayout;
    /**
     * Tallest row height from the first build; buildItems sets it only while it is 0, and touches
     * are ignored until it is set.
     */
    private int itemHeight = 0;
    /**
     * Pixels dragged past the current item, positive when dragged down; onTouchEvent keeps it
     * below one itemHeight by turning whole rows into item changes.
     */
    private int scrollingOffset;
    private boolean isScrolling;
    /**
     * Last move position, for adding up the drag step by step; downY is used only for the
     * touch-slop check.
     */
    private float lastTouchY;
    private float downY;
    private final int touchSlop;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    /**
     * Any adapter change drops the built rows, so the next layout or draw shows the new data.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Unregisters from the old adapter first, so its later changes no longer rebuild this
        // wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        // With no items there is nothing to select, and no listener is called.
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps out-of-range indices when cyclic; the extra + count makes Java's signed %
            // positive. With count 10, -3 gives 7 and 12 gives 2.
            index = ((index % count) + count) % count;
        }
        // Listeners are told only when the index actually changes, and they get the old and new
        // values.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidateWheel();
        }
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        // Cyclic mode changes which rows exist past the ends, so the rows are rebuilt.
        invalidateWheel();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    /** the shadow gradient over the top and bottom rows, from the edge to the middle */
    public void setShadowColor(int start, int middle, int end) {
        shadowColors = new int[]{start, middle, end};
        // Nulling the drawables makes onDraw recreate them with the new colours.
        topShadow = null;
        bottomShadow = null;
        invalidate();
    }

    public void invalidateWheel() {
        // Dropping the layout and requesting layout makes onMeasure rebuild the rows.
        itemsLayout = null;
        requestLayout();
        invalidate();
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** rebuilds the rows shown around the current item */
    private void buildItems(int width) {
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        // One extra row on each side shows during a drag of up to one row: with 5 visible, half is
        // 3 and 7 rows are built, from currentItem-3 to currentItem+3.
        int half = visibleItems / 2 + 1;
        int count = itemsCount();
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View view = null;
            // Non-cyclic indices outside the range get the adapter's empty row, and a null view
            // becomes a blank View. The row count never changes, so the current item stays child
            // half.
            if (count > 0 && (isCyclic || (i >= 0 && i < count))) {
                view = viewAdapter.getItem(((i % count) + count) % count, null, itemsLayout);
            } else if (viewAdapter != null) {
                view = viewAdapter.getEmptyItem(null, itemsLayout);
            }
            if (view == null) {
                view = new View(getContext());
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Exact width and unspecified height let each row take its natural height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (itemHeight == 0 && itemsLayout.getChildCount() > 0) {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
            }
        }
        // The layout is never attached as a child, so it is laid out here by hand and drawn in
        // onDraw.
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        buildItems(width);
        // Asks for visibleItems rows by default, e.g. 5 × 48 px = 240; an EXACTLY spec overrides
        // this and AT_MOST caps it.
        int height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsLayout == null) {
            buildItems(getWidth());
        }
        canvas.save();
        // the current item is child visibleItems / 2 + 1 of itemsLayout
        int top = (getHeight() - itemHeight) / 2 - (visibleItems / 2 + 1) * itemHeight + scrollingOffset;
        canvas.translate(0, top);
        itemsLayout.draw(canvas);
        canvas.restore();
        if (drawShadows) {
            if (topShadow == null) {
                topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
                bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
            }
            // Shadows cover visibleItems / 2 rows at each edge and leave the middle row clear.
            int shadowHeight = itemHeight * (visibleItems / 2);
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Still returns true while ignoring the event, so the gesture is consumed; the itemHeight
        // check also keeps the divisions below from using 0.
        if (!isEnabled() || viewAdapter == null || itemHeight == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastTouchY = event.getY();
                // Stops the parent from taking vertical drags away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only after moving more than the touch slop from the down point,
                // and scroll listeners hear of its start once per drag.
                if (!isScrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    isScrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (isScrolling) {
                    scrollingOffset += (int) (event.getY() - lastTouchY);
                    lastTouchY = event.getY();
                    // Integer division truncates toward zero. With itemHeight 48, an offset of 100
                    // gives 2 steps, target currentItem-2 (dragging down shows earlier items), and
                    // an offset of 4 left over.
                    int steps = scrollingOffset / itemHeight;
                    if (steps != 0) {
                        int target = currentItem - steps;
                        if (isCyclic || (target >= 0 && target < itemsCount())) {
                            scrollingOffset -= steps * itemHeight;
                            setCurrentItem(target);
                        } else {
                            // Not cyclic and past an end: the drag is dropped, so the wheel stops
                            // at that end.
                            scrollingOffset = 0;
                        }
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    isScrolling = false;
                    // On release, more than half a row rounds to the neighbour: an offset of 30
                    // with a 48 px row passes 24, so the wheel moves to currentItem-1.
                    if (Math.abs(scrollingOffset) > itemHeight / 2) {
                        setCurrentItem(currentItem - Integer.signum(scrollingOffset));
                    }
                    scrollingOffset = 0;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap without a drag moves by the distance from the centre, rounded to the
                    // nearest row. With y 200 and height 240, the distance is 80 and (80+24)/48 =
                    // 2 rows down; taps within half a row of the centre do nothing.
                    int distance = (int) event.getY() - getHeight() / 2;
                    int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
                    if (items != 0) {
                        setCurrentItem(currentItem + items);
                    }
                }
                invalidate();
                break;
        }
        return true;
    }
}
