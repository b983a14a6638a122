package com.sun.jna.b;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * Constructible only through the public no-argument constructor, which passes null.
 */
public final class PointerByReference extends com.sun.jna.ptr.ByReference
{
    
    
    public PointerByReference() {
        this(null);
    }

    // Always stores a null pointer at offset 0, whatever is passed in.
    private PointerByReference(final Pointer obj) {
        // The object passed in is ignored.
        super(Native.POINTER_SIZE);
        getPointer().setPointer(0L, (Pointer) null);
    }
}
