package com.sun.jna.c;

import com.sun.jna.ad;
import com.sun.jna.ai;
import com.sun.jna.aj;
import com.sun.jna.ak;
import com.sun.jna.an;
import com.sun.jna.g;
import com.sun.jna.i;

/**
 * Type mapper that maps strings to wide strings when built for wide (W)
 * functions, and Booleans to integers.
 */
public final class f extends g {
    private f(final boolean wide) {
        if (wide) {
            // The string mapping is registered only for the wide instance; the A instance leaves
            // strings to the base mapper.
            final aj stringConverter = new aj() {
                @Override
                public final Object e(final Object value) {
                    // Null passes through unchanged in both directions.
                    if (value == null) {
                        return null;
                    }
                    if (value instanceof String[]) {
                        return new ad((String[])value, true);
                    }
                    return new an(value.toString());
                }
                @Override
                public final Object a(final Object value, final i context) {
                    if (value == null) {
                        return null;
                    }
                    // Any non-null native value is turned back into a Java string through
                    // toString.
                    return value.toString();
                }
                @Override
                public final Class<?> is() {
                    return an.class;
                }
            };
            a(String.class, stringConverter);
            a(String[].class, (ai) stringConverter);
        }
        /// Allow Boolean, Integer, etc to be used synonymously.
        final aj booleanConverter = new aj() {
            @Override
            public final Object e(final Object value) {
                // Only Boolean.TRUE maps to 1; false, null and any other object map to 0.
                return Boolean.TRUE.equals(value) ? 1 : 0;
            }
            @Override
            public final Object a(final Object value, final i context) {
                // Any non-zero integer reads back as TRUE; a null value throws
                // NullPointerException on unboxing.
                return (Integer)value != 0 ? Boolean.TRUE : Boolean.FALSE;
            }
            @Override
            public final Class<?> is() {
                return Integer.class;
            }
        };
        a(Boolean.class, booleanConverter);
    }
    
    /**
     * These must stay declared before afi, which reads them during static initialization;
     * otherwise afi would be null.
     */
    public static final ak afg = new f(true);
    public static final ak afh = new f(false);
    /** Default mapping. Unicode, unless -Dw32.ascii=true is set in system
     * properties.
     */
    public static final ak afi =
        Boolean.getBoolean("w32.ascii") 
            ? f.afh : f.afg;
}
