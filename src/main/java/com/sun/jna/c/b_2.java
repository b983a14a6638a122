package com.sun.jna.c;

/**
 * Qualified because the simple name a_2 here means this package's a_2.
 */
public interface b_2 extends com.sun.jna.a_2 {
}
