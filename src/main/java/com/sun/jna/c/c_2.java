package com.sun.jna.c;

import com.sun.jna.r;

public interface c_2 extends b_2, r {
    /**
     * The unqualified b_2 resolves to com.sun.jna.c.b_2, not com.sun.jna.b_2.
     */
    interface a_2 extends com.sun.jna.b_2, b_2 { }
}
