package com.sun.jna.c;

import com.sun.jna.Library;

public interface StdCallLibrary extends StdCall, Library {
    /**
     * The unqualified StdCall resolves to com.sun.jna.c.StdCall.
     */
    interface StdCallCallback extends com.sun.jna.Callback, StdCall { }
}
