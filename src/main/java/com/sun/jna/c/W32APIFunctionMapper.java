package com.sun.jna.c;

import com.sun.jna.FunctionMapper;
import com.sun.jna.NativeLibrary;

import java.lang.reflect.Method;

public final class W32APIFunctionMapper implements FunctionMapper {
    private final String suffix;
    private W32APIFunctionMapper(boolean wide) {
        // The suffix comes from the constructor flag: UNICODE uses W and ASCII uses A.
        suffix = wide ? "W" : "A";
    }
    // Looks up the name with the W or A suffix; keeps the plain name if that lookup fails.
    @Override
    public final String getFunctionName(final NativeLibrary library, final Method method) {
        String name = method.getName();
        // Any name already ending in capital W or A is returned unchanged, even if it is not a
        // suffixed variant.
        if (!(name.endsWith("W") || name.endsWith("A"))) {
            try { name = library.getFunction(name + suffix, 
                    com.sun.jna.win32.StdCallLibrary.STDCALL_CONVENTION
                ).getName(); } 
            catch (final UnsatisfiedLinkError e) { } 
        }
        return name;
    }
    public static final FunctionMapper UNICODE = new W32APIFunctionMapper(true); 
    public static final FunctionMapper ASCII = new W32APIFunctionMapper(false);
}
