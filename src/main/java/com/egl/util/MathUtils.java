/*
 * One helper that clamps a double between inclusive bounds.
 */
package com.egl.util;

public final class MathUtils {

    //keeps value within min..max.
    public static double clamp(final double min, final double max, final double value) {
        return Math.max(min, Math.min(max, value));
    }
}
