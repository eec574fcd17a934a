/*
 * Checks the plain arithmetic helpers without Android: power-of-two sizing, bitmap sample size and
 * scale, and frame timing.
 */
package com.egl;

import static org.junit.Assert.*;

import com.egl.math.PowerOfTwo;
import com.egl.surface.BitmapLoader;
import com.egl.timer.FrameTimer;

import org.junit.Test;

public class RulesTest {

    @Test
    public void powerOfTwoSizing() {
        assertTrue(PowerOfTwo.isPowerOfTwo(64));
        assertFalse(PowerOfTwo.isPowerOfTwo(96));
        // Zero fails only through the value > 0 test, since 0 & -1 is 0.
        assertFalse(PowerOfTwo.isPowerOfTwo(0));
        assertEquals(1024, PowerOfTwo.toPowerOfTwo(600));
        assertEquals(1024, PowerOfTwo.toPowerOfTwo(1024));
        assertEquals(1, PowerOfTwo.toPowerOfTwo(1));
    }

    @Test
    public void sampleSizeKeepsBothSidesAtLeastTheRequestedSize() {
        assertEquals(4, BitmapLoader.calculateInSampleSize(480, 400, 2000, 1600));
        // Halving 700 gives 350, below the requested 400, so there is no downsampling even though
        // the width would allow it.
        assertEquals(1, BitmapLoader.calculateInSampleSize(480, 400, 2000, 700));
        assertEquals(1, BitmapLoader.calculateInSampleSize(480, 400, 200, 100));
    }

    @Test
    public void scaleRatioCoversOrFitsTheView() {
        // 320 / 100 and 480 / 100 give 3.2 and 4.8; cover takes the larger, fit the smaller.
        assertEquals(4.8, BitmapLoader.getScaleRatio(320, 480, 100, 100, true), 1e-9);
        assertEquals(3.2, BitmapLoader.getScaleRatio(320, 480, 100, 100, false), 1e-9);
    }

    @Test
    public void frameTimerWaitsForTheNextFrameOfItsRate() {
        FrameTimer timer = new FrameTimer((byte)0);
        timer.setFrameRates(30, 22, 45);
        timer.reset(1000);
        assertEquals(30, timer.getFrameRate());
        // At 30 fps the second frame after reset comes at 1000 + ceil(1000 / 30) = 1034, which is
        // 34 ms from 1000 and 24 ms from 1010.
        assertEquals(34, timer.getNextDelay(1000));
        assertEquals(24, timer.getNextDelay(1010));
        assertEquals(33, timer.getNextDelay(1034));
        // 2100 ms is a whole 63 frames: the next one is still ahead.
        assertEquals(34, timer.getNextDelay(3100));

        FrameTimer high = new FrameTimer((byte)2);
        high.setFrameRates(30, 22, 45);
        assertEquals(45, high.getFrameRate());
    }
}
