package com.egl.math;

/**
 * Power-of-two sizes, as GLES 1.0 textures need them.
 */
public final class PowerOfTwo {

    public static boolean isPowerOfTwo(final int value) {
        // x & (x - 1) clears the lowest set bit, so it is zero only for a single set bit. Zero and
        // negatives fail the first test.
        return value > 0 && (value & (value - 1)) == 0;
    }

    /**
     * Rounds up to the next power of two, e.g. 600 gives 1024; a power of two stays as it is.
     */
    public static int toPowerOfTwo(final int value) {
        // Subtracting 1 first keeps a power of two as it is. For example, 1024 gives
        // highestOneBit(1023) = 512, which shifts back to 1024.
        return value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
    }
}
