/*
 * Stand-in for the market licensing library: the licence checker. No licence server can be
 * reached here, so every check is refused. Like the library, which answers later from the
 * market's service, it answers from the main thread's queue.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    public h(Context context, u policy, String encodedPublicKey) {
    }

    //checks the licence and answers on the callback: always not allowed.
    public void a(final l callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.b();
            }
        });
    }
}
