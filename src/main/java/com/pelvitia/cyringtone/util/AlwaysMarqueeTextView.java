/*
 * Reports focus at all times, so its marquee keeps scrolling.
 */
package com.pelvitia.cyringtone.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that marquees its text without having focus.
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    public boolean isFocused() {
	// TextView scrolls its marquee only while focused.
	return true;
    }
}
