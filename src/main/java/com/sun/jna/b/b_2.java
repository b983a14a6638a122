package com.sun.jna.b;

import com.sun.jna.Native;
import com.sun.jna.ab;

/**
 * Constructible only through the public no-argument constructor, which passes null.
 */
public final class b_2 extends a_2
{
    
    
    public b_2() {
        this(null);
    }

    // Always stores a null pointer at offset 0, whatever is passed in.
    private b_2(final ab obj) {
        // The object passed in is ignored.
        super(Native.acp);
        acN.a(0L, (ab) null);
    }
}
