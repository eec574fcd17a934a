/*
 * Stand-in for the market licensing library: the obfuscator of stored responses. The stand-in
 * stores none, so it only takes its arguments.
 */
package com.android.vending.licensing;

public class a_2 {
    public a_2(byte[] salt, String applicationId, String deviceId) {
    }
}
