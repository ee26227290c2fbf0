/*
 * Draws one day as a horizontal timeline 1440 minute-widths wide, split into eight equal rows with
 * hour labels in the top row. Events are stored per day number and drawn as filled bars from their
 * start time for their length. With no valid showDay, days 0 to 6 each get one row below the
 * header; otherwise only that day's events fill everything below it.
 */
package com.elnolor.ecosphere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnolor.ecosphere.anbot.model.Event;
import com.elnolor.ecosphere.util.ElnolorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ECOEventView extends View {

	Paint mPaint;
	private Map<Integer, List<Event>> data; // 显示数据
	/**
	 * Pixel width of one minute, taken from 1 dp; every horizontal position is a multiple of it.
	 */
	private int minuteWidth; // 每分钟的宽度
	private int cellHeight; // 表格高度
	private Integer showDay;// 规定显示星期几

	public ECOEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ECOEventView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ECOEventView(Context context) {
		this(context, null);
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setTextAlign(Paint.Align.LEFT);
		minuteWidth = ElnolorUtil.dp2px(getContext(), 1);
		data = new HashMap<Integer, List<Event>>();
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Overrides any width passed in with 1440 minute widths, e.g. 2880 px when a minute is 2
		// px.
		params.width = minuteWidth * 60 * 24;
		super.setLayoutParams(params);
		if (getParent()!=null) {
			getParent().requestLayout();
		}
	}

	public void setShowDay(Integer day) {
		this.showDay = day;
	}

	public void setData(Map<Integer, List<Event>> data) {
		this.data = data;
		postInvalidate();
	}
	
	/**
	 * Neither this nor addOneData nor clearEvent invalidates, so callers must trigger a redraw to
	 * see the changes.
	 */
	public void addListData(Integer day,List<Event> eventList) {
		data.put(day, eventList);
	}

	public void addOneData(Integer day, Event event) {
		List<Event> list = data.get(day);
		if (list == null) {
			list = new ArrayList<Event>();
			data.put(day, list);
		}
		list.add(event);
	}

	public void clearEvent() {
		if (data != null)
			data.clear();
		else
			data = new HashMap<Integer, List<Event>>();
	}
	
	public Map<Integer, List<Event>> getData(){
		return data;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 画表格时间
		if (cellHeight == 0) {
			// Computed once, on the first draw with a nonzero height; a later size change keeps
			// the old row height.
			cellHeight = getHeight() / 8;
		}
		drawTime(canvas);
		drawData(canvas);
	}

	private void drawData(Canvas canvas) {
		if (data == null || data.isEmpty())
			return;
		// Day numbers 0 to 6 select single-day mode; null or any other value draws all seven days.
		if (showDay == null || showDay < 0 || showDay >= 7) {
			for (int i = 0; i < 7; i++) {
				List<Event> list = data.get(i);
				drawEvents(list, canvas, i);
			}
		} else {
			List<Event> list = data.get(showDay);
			drawEvents(list, canvas, null);
		}
	}

	private void drawEvents(List<Event> list, Canvas canvas, Integer day) {
		if (list == null || list.size() == 0)
			return;
		// A null day means single-day mode, where bars span from below the header to the bottom.
		if (day == null) {
			for (Event event : list) {
				String time = event.getStartTime();
				// Start times without a colon are skipped; the two parts are parsed as hour and
				// minute.
				if (time.contains(":")) {
					String hourStr = time.split(":")[0];
					String minuteStr = time.split(":")[1];
					// For 09:30 with a 2 px minute, left is 570 × 2 = 1140, and a 45-minute event
					// ends at 1230.
					int left = (Integer.parseInt(hourStr) * 60 + Integer
							.parseInt(minuteStr)) * minuteWidth;
					int top = cellHeight;
					int right = left + event.getLast() * minuteWidth;
					int bottom = getHeight();
					mPaint.setColor(event.getBgColor());
					canvas.drawRect(new Rect(left, top, right, bottom), mPaint);
					mPaint.setColor(event.getLineColor());
					canvas.drawLine(left, top, left, bottom, mPaint);
					canvas.drawLine(right, top, right, bottom, mPaint);
				}
			}
		} else {
			for (Event event : list) {
				String time = event.getStartTime();
				if (time.contains(":")) {
					String hourStr = time.split(":")[0];
					String minuteStr = time.split(":")[1];
					int left = (Integer.parseInt(hourStr) * 60 + Integer
							.parseInt(minuteStr)) * minuteWidth;
					// Day d occupies row d + 1, because row 0 holds the hour labels.
					int top = cellHeight * day + cellHeight;
					int right = left + event.getLast() * minuteWidth;
					int bottom = top + cellHeight;
					mPaint.setColor(event.getBgColor());
					canvas.drawRect(new Rect(left, top, right, bottom), mPaint);
					mPaint.setColor(event.getLineColor());
					canvas.drawLine(left, top, left, bottom, mPaint);
					canvas.drawLine(right, top, right, bottom, mPaint);
				}
			}
		}
	}

	private void drawTime(Canvas canvas) {
		int textSize = ElnolorUtil.sp2px(getContext(), 14);
		mPaint.setTextSize(textSize);
		
		float asc = Math.abs(mPaint.getFontMetrics().ascent);

		mPaint.setColor(Color.BLACK);
		// Adding half the ascent to the row's middle roughly centers the text vertically in the
		// header row.
		float baseLine = cellHeight / 2 + asc / 2;
		for (int i = 0; i < 24; i++) {
			int x = i * 60 * minuteWidth;
			String text = i < 10 ? "0" + i + ":00" : i + ":00";
			canvas.drawText(text, x, baseLine, mPaint);
		}
	}
}
