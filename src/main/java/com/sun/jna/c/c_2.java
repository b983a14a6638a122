package com.sun.jna.c;

import com.sun.jna.Library;

public interface c_2 extends b_2, Library {
    /**
     * The unqualified b_2 resolves to com.sun.jna.c.b_2.
     */
    interface a_2 extends com.sun.jna.Callback, b_2 { }
}
