/*
 * Stand-in for the market licensing library: the licence checker. No licence server can be
 * reached here, so every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

public class h {
    public h(Context context, u policy, String encodedPublicKey) {
    }

    //checks the licence and answers on the callback: always not allowed.
    public void a(l callback) {
        callback.b();
    }
}
