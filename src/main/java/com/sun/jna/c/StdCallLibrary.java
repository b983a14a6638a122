package com.sun.jna.c;

import com.sun.jna.Library;

public interface StdCallLibrary extends StdCall, Library {
    interface StdCallCallback extends com.sun.jna.Callback, StdCall { }
}
