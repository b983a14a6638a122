package com.sun.jna.c;

/**
 * Qualified because the simple name b_2 here means this package's b_2.
 */
public interface a_2 extends com.sun.jna.b_2 {
}
