package com.sun.jna.b;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Constructible only through the public no-argument constructor, which passes null.
 */
public final class b_2 extends com.sun.jna.ptr.ByReference
{
    
    
    public b_2() {
        this(null);
    }

    // Always stores a null pointer at offset 0, whatever is passed in.
    private b_2(final Pointer obj) {
        // The object passed in is ignored.
        super(Native.POINTER_SIZE);
        getPointer().setPointer(0L, (Pointer) null);
    }
}
