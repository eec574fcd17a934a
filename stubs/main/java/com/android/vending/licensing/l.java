/*
 * Stand-in for the market licensing library (its server cannot be had here): the callback of a
 * licence check, under the library's own names.
 */
package com.android.vending.licensing;

public interface l {
    //allowed.
    void a();

    //not allowed.
    void b();

    //the check could not be made.
    void c();
}
