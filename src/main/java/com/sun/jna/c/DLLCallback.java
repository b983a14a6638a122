package com.sun.jna.c;

/**
 * Qualified because a simple name here would mean this package's StdCall.
 */
public interface DLLCallback extends com.sun.jna.Callback {
}
