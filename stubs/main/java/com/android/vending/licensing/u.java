/*
 * Stand-in for the market licensing library: the policy that would keep the server's answers.
 */
package com.android.vending.licensing;

import android.content.Context;

public class u {
    public u(Context context, a_2 obfuscator) {
    }
}
