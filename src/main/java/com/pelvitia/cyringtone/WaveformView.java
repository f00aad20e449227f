/*
 * The owner sets the samples and the selection, and each of these invalidates the view. onDraw
 * then splits the samples evenly over the pixel columns, draws each column's peak as a vertical
 * line about the middle, and calls waveformDraw. Touches go first to a GestureDetector for flings
 * and then to the listener by action, so a listener must be set before the view is touched or
 * drawn.
 */
package com.pelvitia.cyringtone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a recording's levels, one peak per pixel column, with the selected samples in a colour
 * of their own, and reports touches, flings and draws to its WaveformListener.
 */
public class WaveformView extends View {
    private WaveformListener mListener;
    private GestureDetector mGestureDetector;
    private short[] mSamples = new short[0];
    private int mSelectionStart, mSelectionEnd;
    private Paint mSelectedPaint = new Paint();
    private Paint mUnselectedPaint = new Paint();

    public WaveformView(Context context, AttributeSet attrs) {
	super(context, attrs);
	mSelectedPaint.setColor(Color.rgb(0x66, 0xdd, 0x66));
	mUnselectedPaint.setColor(Color.rgb(0x77, 0x77, 0x77));
	mGestureDetector = new GestureDetector(context,
		new GestureDetector.SimpleOnGestureListener() {
		    @Override
		    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			// vx is in pixels per second; the listener uses only its sign.
			mListener.waveformFling(vx);
			return true;
		    }
		});
    }

    public void setListener(WaveformListener listener) {
	mListener = listener;
    }

    public void setSamples(short[] samples) {
	mSamples = samples;
	invalidate();
    }

    public void setSelection(int start, int end) {
	mSelectionStart = start;
	mSelectionEnd = end;
	invalidate();
    }

    /** The sample at pixel x, from 0 at the left edge to the sample count at the right one. */
    public int sampleAt(float x) {
	// Clamped to the view: with width 400 and 44100 samples, x = 100 gives 11025, and any x beyond
	// 400 gives 44100.
	float fraction = Math.max(0, Math.min(1, x / getWidth()));
	return Math.round(fraction * mSamples.length);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// A fling is reported while its edge is still held, before the lift.
	mGestureDetector.onTouchEvent(event);
	// Only down, move and up reach the listener; other actions are dropped.
	switch (event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    mListener.waveformTouchStart(event.getX());
	    break;
	case MotionEvent.ACTION_MOVE:
	    mListener.waveformTouchMove(event.getX());
	    break;
	case MotionEvent.ACTION_UP:
	    mListener.waveformTouchEnd();
	    break;
	}
	// Taking every event keeps the rest of the gesture coming to this view.
	return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
	int width = getWidth();
	int middle = getHeight() / 2;
	for (int x = 0; x < width && mSamples.length > 0; x++) {
	    // Column x covers samples from up to to; with width 400 and 44100 samples, column 1 is 110
	    // to 220, and long keeps x times the count from overflowing.
	    int from = (int) ((long) x * mSamples.length / width);
	    // At least one sample per column, even when there are fewer samples than pixels.
	    int to = Math.max(from + 1, (int) ((long) (x + 1) * mSamples.length / width));
	    int peak = 0;
	    for (int i = from; i < to; i++) {
		// The short widens to int, so -32768 gives 32768 and a full-scale peak reaches the edge.
		peak = Math.max(peak, Math.abs(mSamples[i]));
	    }
	    int height = peak * middle / 32768;
	    // A column counts as selected by its first sample.
	    boolean selected = from >= mSelectionStart && from < mSelectionEnd;
	    // The +1 keeps a silent column as a one-pixel line.
	    canvas.drawLine(x, middle - height, x, middle + height + 1,
		    selected ? mSelectedPaint : mUnselectedPaint);
	}
	mListener.waveformDraw();
    }
}
