package com.egl.timer;

/**
 * Schedules frames at one of three rates (normal, low and high); the mode picks which one runs.
 */
public final class FrameTimer {

    private final byte mode;
    private final int[] frameRates = new int[3];
    //time of the first frame; frames follow it at whole periods.
    private long startTime;

    public FrameTimer(final byte mode) {
        this.mode = mode;
    }

    public void setFrameRates(final int normal, final int low, final int high) {
        frameRates[0] = normal;
        frameRates[1] = low;
        frameRates[2] = high;
    }

    //frames per second of the current mode.
    public int getFrameRate() {
        // mode indexes the rates: 0 normal, 1 low, 2 high. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return frameRates[mode];
    }

    /**
     * Milliseconds from now to the next frame, e.g. 34 at 30 fps right after reset.
     */
    public long getNextDelay(final long now) {
        final int rate = getFrameRate();
        // Whole frames since the start, then the time of the next one, rounded up to a millisecond.
        final long frames = Math.floorDiv((now - startTime) * rate, 1000) + 1;
        // At 30 fps with start 1000 and now 1010: frames = 0 + 1, -floorDiv(-1000, 30) = 34, and
        // 1000 + 34 - 1010 = 24. A rate of 0 divides by zero.
        return startTime - Math.floorDiv(-frames * 1000, rate) - now;
    }

    public void reset(final long now) {
        // Frames align to this time, so it is set before the first getNextDelay.
        startTime = now;
    }
}
