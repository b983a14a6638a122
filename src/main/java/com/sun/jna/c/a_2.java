package com.sun.jna.c;

/**
 * Qualified because a simple name here would mean this package's b_2.
 */
public interface a_2 extends com.sun.jna.Callback {
}
