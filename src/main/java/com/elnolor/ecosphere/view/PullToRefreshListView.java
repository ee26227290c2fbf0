/*
 * Implements pull-to-refresh by hand on a ListView. A TextView header is hidden with negative top
 * padding, and drags that start with the first row visible reveal it as the state moves from pull
 * to release to refreshing. The view also listens to its own scrolling to skip the header after a
 * fling. The caller must call onRefreshComplete after onRefresh to leave the refreshing state.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

/**
 * A ListView with a header row (position 0) that shows the refresh state. Pulling the list down
 * from its top further than the header's height and letting go calls the OnRefreshListener;
 * onRefreshComplete puts the header back and shows the given text.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private OnRefreshListener mOnRefreshListener;
    private final TextView mHeader;
    /**
     * 48 dp converted to pixels. It is both the header's hidden offset and the pull needed to
     * trigger a refresh.
     */
    private final int mHeaderHeight;
    private int mRefreshState = PULL_TO_REFRESH;
    private int mCurrentScrollState = SCROLL_STATE_IDLE;
    /**
     * Y of the down event, or -1 when the gesture didn't start at the top; -1 turns off pulling
     * for that gesture.
     */
    private float mDownY = -1;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(R.string.pull_to_refresh_pull);
        setHeaderTop(-mHeaderHeight);
        addHeaderView(mHeader, null, false);
        super.setOnScrollListener(this);
    }

    private void setHeaderTop(int top) {
        // Negative top padding shifts the text up out of view: a top of -mHeaderHeight hides the
        // header and 0 shows all of it.
        mHeader.setMinHeight(mHeaderHeight + top);
        mHeader.setPadding(0, top, 0, 0);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /** the refresh is done: the header shows lastUpdated and slides back out of view */
    public void onRefreshComplete(CharSequence lastUpdated) {
        if (lastUpdated != null) {
            mHeader.setText(lastUpdated);
        }
        mRefreshState = PULL_TO_REFRESH;
        setHeaderTop(-mHeaderHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0 && mRefreshState != REFRESHING && getFirstVisiblePosition() == 0) {
                    // The pull is half the finger travel. With a 48 px header, a 100 px drag gives
                    // 50 and the release state, while a 60 px drag gives 30 and stays in the pull
                    // state.
                    int pulled = (int) ((ev.getY() - mDownY) / 2);
                    setHeaderTop(Math.max(-mHeaderHeight, pulled - mHeaderHeight));
                    mRefreshState = pulled >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                // Letting go in the release state fires onRefresh once and holds the header open;
                // in any other non-refreshing state the header is hidden again.
                if (mRefreshState == RELEASE_TO_REFRESH) {
                    mRefreshState = REFRESHING;
                    setHeaderTop(0);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                } else if (mRefreshState != REFRESHING) {
                    setHeaderTop(-mHeaderHeight);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mCurrentScrollState == SCROLL_STATE_FLING && firstVisibleItem == 0 && mRefreshState != REFRESHING) {
            // A fling that reaches the header row jumps to the first data row, so the header never
            // appears without a pull.
            setSelection(1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mCurrentScrollState = scrollState;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
