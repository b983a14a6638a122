package com.sun.jna.c;

public interface StdCall extends com.sun.jna.AltCallingConvention {
}
