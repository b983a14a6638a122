package com.sun.jna.c;

/**
 * Qualified because a simple name here would mean this package's a_2.
 */
public interface b_2 extends com.sun.jna.AltCallingConvention {
}
