package com.egl.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class BufferUtils {

    /**
     * GL reads client arrays from direct native-order buffers; the buffer is returned at position 0.
     */
    public static FloatBuffer toFloatBuffer(final float[] values) {
        // Four bytes per float.
        final FloatBuffer buffer = ByteBuffer.allocateDirect(4 * values.length)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values);
        // put leaves the position at the end, so the buffer is rewound for GL to read from the
        // first value.
        buffer.position(0);
        return buffer;
    }
}
