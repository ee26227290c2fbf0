/*
 * Keeps a text view scrolling as a marquee even when it does not really hold focus.
 */
package com.elnolor.ecosphere.anbot.unibot.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终处于焦点状态的跑马灯文本
 */
public class MarqueeText extends TextView {

    public MarqueeText(Context context) {
        super(context);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        // Reporting focus all the time lets TextView run its marquee while another view is
        // focused.
        return true;
    }

    /**
     * Skipping super means focus changes cannot stop the scrolling.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // 忽略焦点变化，保持滚动
    }
}
