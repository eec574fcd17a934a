/*
 * Declares one public static array of twenty bytes, each initialised to zero, which any class can
 * read or modify through the shared reference.
 */
package com.ixvavio.wallpaper.braincandyfree;

public final class ByteTable {
    public static final byte[] table = {
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
    };
}
