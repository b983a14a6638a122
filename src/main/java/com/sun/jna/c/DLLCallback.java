package com.sun.jna.c;

public interface DLLCallback extends com.sun.jna.Callback {
}
