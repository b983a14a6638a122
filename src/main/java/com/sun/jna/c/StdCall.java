package com.sun.jna.c;

/**
 * Qualified because a simple name here would mean this package's DLLCallback.
 */
public interface StdCall extends com.sun.jna.AltCallingConvention {
}
