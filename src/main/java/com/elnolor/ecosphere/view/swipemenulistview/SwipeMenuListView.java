/*
 * Wraps the adapter given to setAdapter in MenuAdapter, which puts each row view into a RowLayout
 * with the menu buttons laid out just past its right edge; opening a row scrolls it left by the
 * menu width. onInterceptTouchEvent records the down point and the row under it, and takes the
 * gesture once a move is mainly horizontal. onTouchEvent then consumes the moves and, on release,
 * opens the touched row after a leftward swipe or closes the open row otherwise. openRow closes
 * any other open row first.
 */
package com.elnolor.ecosphere.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows open a menu of buttons (made by the SwipeMenuCreator) when swiped to the
 * left, and close it when swiped to the right; a tap on a button calls the
 * OnMenuItemClickListener with the row position and the button index.
 */
public class SwipeMenuListView extends ListView {
	/**
	 * Read only in the RowLayout constructor, so it must be set before rows are created; rows
	 * built earlier keep their menus.
	 */
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Row under the finger at touch-down, or null where there is no RowLayout there.
	 */
	private RowLayout mTouchRow;
	private RowLayout mOpenRow;
	private boolean mSwiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// ListView.getAdapter returns the MenuAdapter, and getWrappedAdapter gives back the one
		// passed in.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Each gesture starts out not swiping.
			mSwiping = false;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pointToPosition gives an adapter position, while getChildAt counts from the first
			// visible row.
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mTouchRow = child instanceof RowLayout ? (RowLayout) child : null;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
			// Taking the gesture here sends the rest of it to onTouchEvent instead of to the row's
			// own views.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Once swiping, every move of the gesture is consumed, even if it later turns
				// vertical, so the list does not scroll.
				if (mSwiping || isHorizontalSwipe(ev)) {
					mSwiping = true;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping) {
					mSwiping = false;
					float dx = ev.getX() - mDownX;
					// Any net leftward swipe past the slop opens the row; a rightward swipe, or
					// one starting off any row, closes the open row.
					if (mTouchRow != null && dx < 0) {
						openRow(mTouchRow);
					} else if (mOpenRow != null) {
						mOpenRow.setOpen(false);
						mOpenRow = null;
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// Example with a slop of 16: dx 20 and dy 10 is a swipe, while dx 20 and dy 25 is not.
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	private void openRow(RowLayout row) {
		if (mOpenRow != null && mOpenRow != row) {
			mOpenRow.setOpen(false);
		}
		row.setOpen(true);
		mOpenRow = row;
	}

	/** a row: the adapter's view and, scrolled out to the right, the menu buttons */
	private class RowLayout extends LinearLayout {
		/**
		 * Menu and buttons are built once per RowLayout and reused for every position it is
		 * recycled to; bind updates position, so clicks report the current one.
		 */
		private final LinearLayout menuView;
		private final SwipeMenu menu;
		private View content;
		private int position;

		RowLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			menu = new SwipeMenu(context);
			if (mMenuCreator != null) {
				// Without a creator the menu is empty, and opening scrolls by 0 px.
				mMenuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextColor(item.getTitleColor());
				// A title size of 0 keeps the TextView's default size.
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				button.setBackgroundDrawable(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returning true from the listener keeps the menu open; no listener, or
						// false, closes it.
						boolean keepOpen = mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
						if (!keepOpen) {
							setOpen(false);
						}
					}
				});
				menuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
		}

		void bind(View view, int position) {
			this.position = position;
			// A recycled row with the same content view keeps its children; new content replaces
			// both children. bind always closes the row, so a reused row never shows open at its
			// new position.
			if (content != view) {
				removeAllViews();
				content = view;
				addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			setOpen(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Content gets the full width and its natural height, and the menu is measured to that
			// height with free width. The row reports only the list width, so the menu stays out
			// of sight until the row is scrolled.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			content.layout(0, 0, r - l, b - t);
			// The menu is placed past the row's right bound, where only setOpen's scroll brings it
			// into view.
			menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
		}

		void setOpen(boolean open) {
			scrollTo(open ? menuView.getMeasuredWidth() : 0, 0);
		}
	}

	/** wraps each row of the given adapter into a RowLayout */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the RowLayout and passes its old content to the wrapped adapter as
			// convertView, so that adapter's own recycling still works.
			RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
			View content = mAdapter.getView(position, row.content, parent);
			row.bind(content, position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	public interface OnMenuItemClickListener {
		/**
		 * Return true to keep the menu open after the click.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
