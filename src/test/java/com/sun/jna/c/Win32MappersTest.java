/*
 * Checks against real JNA converters that W32APITypeMapper.UNICODE turns a String into a WString
 * and back, and a Boolean into 1 or 0 and back. It also checks that both W32APIFunctionMapper
 * instances leave a name already ending in W or A untouched.
 */
package com.sun.jna.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.jna.DefaultTypeMapper;
import com.sun.jna.FromNativeConverter;
import com.sun.jna.ToNativeConverter;
import com.sun.jna.WString;

import org.junit.Test;

/** The Win32 type and function mappers, run against real JNA. */
public class Win32MappersTest {
    /**
     * Never implemented; it exists only so getMethod can supply Method objects whose names the
     * function mapper reads.
     */
    interface Api {
        void MessageBoxW();
        void MessageBoxA();
    }

    @Test
    public void wideMapperTurnsStringsIntoWideStringsAndBooleansIntoIntegers() {
        final DefaultTypeMapper mapper = (DefaultTypeMapper) W32APITypeMapper.UNICODE;
        final Object wide = mapper.getToNativeConverter(String.class).toNative("Sieve", null);
        assertTrue(wide instanceof WString);
        assertEquals("Sieve", wide.toString());
        assertEquals("Sieve", mapper.getFromNativeConverter(String.class).fromNative(wide, null));

        final ToNativeConverter toInt = mapper.getToNativeConverter(Boolean.class);
        final FromNativeConverter fromInt = mapper.getFromNativeConverter(Boolean.class);
        assertEquals(1, toInt.toNative(Boolean.TRUE, null));
        assertEquals(0, toInt.toNative(Boolean.FALSE, null));
        // Any non-zero int, here 7, reads back as TRUE, not only 1.
        assertSame(Boolean.TRUE, fromInt.fromNative(7, null));
        assertSame(Boolean.FALSE, fromInt.fromNative(0, null));
    }

    @Test
    public void functionMapperKeepsNamesThatAlreadyEndInWOrA() throws Exception {
        assertEquals("MessageBoxW", W32APIFunctionMapper.UNICODE.getFunctionName(null, Api.class.getMethod("MessageBoxW")));
        assertEquals("MessageBoxA", W32APIFunctionMapper.ASCII.getFunctionName(null, Api.class.getMethod("MessageBoxA")));
        // UNICODE does not add W to a name ending in A, so an explicit ANSI call stays ANSI.
        assertEquals("MessageBoxA", W32APIFunctionMapper.UNICODE.getFunctionName(null, Api.class.getMethod("MessageBoxA")));
    }
}
