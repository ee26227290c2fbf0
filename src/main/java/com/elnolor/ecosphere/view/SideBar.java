/*
 * Divides the view's height into equal slots, one per index string, highlights the touched slot
 * and maps touch Y to a slot. The listener fires only when the touched slot changes, and lifting
 * or cancelling the touch clears the highlight.
 */
package com.elnolor.ecosphere.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of index letters; touching one reports it to the OnTouchingLetterChangedListener.
 */
public class SideBar extends View {
    private List<String> letters = new ArrayList<String>();
    private OnTouchingLetterChangedListener listener;
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSortList(List<String> sortList) {
        // The given list is kept, not copied, and null becomes an empty list. No redraw is
        // requested here.
        letters = sortList == null ? new ArrayList<String>() : sortList;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float single = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.parseColor("#005EB8") : Color.GRAY);
            // Each letter is centred in its slot, with the baseline pushed down by half the text
            // size.
            canvas.drawText(letters.get(i), getWidth() / 2f, single * i + single / 2 + paint.getTextSize() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes the touch even when there is nothing to pick, and avoids dividing by a zero
        // height.
        if (letters.isEmpty() || getHeight() == 0) {
            return true;
        }
        // The slot is Y as a share of the height, times the count. For example, Y 150 in a 260 px
        // bar with 26 letters gives slot 15. Touches far outside the bar give an index outside
        // 0..count-1 and are ignored.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
        } else if (index != choose && index >= 0 && index < letters.size()) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
        }
        invalidate();
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
