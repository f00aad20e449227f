/*
 * Declares callbacks for touch start, move and end, fling, and draw events.
 */
package com.pelvitia.cyringtone;

public interface WaveformListener {
    public void waveformTouchStart(float x);
    public void waveformTouchMove(float x);
    public void waveformTouchEnd();
    public void waveformFling(float x);
    public void waveformDraw();
}
