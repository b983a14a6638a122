/*
 * Builds JNA type mappers for Win32-style calls as three shared instances. The wide mapper sends
 * String and String[] values as wide native strings, while the narrow one leaves strings to the
 * default handling. Both map Boolean to the integers 1 and 0. DEFAULT picks one of the two by a
 * system property that is read once, when the class is initialized.
 */
package com.sun.jna.c;

import com.sun.jna.StringArray;
import com.sun.jna.ToNativeConverter;
import com.sun.jna.TypeConverter;
import com.sun.jna.TypeMapper;
import com.sun.jna.WString;
import com.sun.jna.DefaultTypeMapper;
import com.sun.jna.FromNativeContext;
import com.sun.jna.ToNativeContext;

/**
 * Type mapper that maps strings to wide strings when built for wide (W)
 * functions, and Booleans to integers.
 */
public final class W32APITypeMapper extends DefaultTypeMapper {
    /**
     * The constructor is private, so the static fields below are the only instances.
     */
    private W32APITypeMapper(final boolean wide) {
        if (wide) {
            final TypeConverter stringConverter = new TypeConverter() {
                @Override
                public final Object toNative(final Object value, final ToNativeContext context) {
                    // A null Java value is passed on as null instead of being wrapped.
                    if (value == null) {
                        return null;
                    }
                    // The true flag makes StringArray hold each element as a wide string.
                    if (value instanceof String[]) {
                        return new StringArray((String[])value, true);
                    }
                    // Any other value is converted with toString and then wrapped, so non-String
                    // objects also reach native code as text.
                    return new WString(value.toString());
                }
                @Override
                public final Object fromNative(final Object value, final FromNativeContext context) {
                    if (value == null) {
                        return null;
                    }
                    return value.toString();
                }
                @Override
                public final Class<?> nativeType() {
                    return WString.class;
                }
            };
            addTypeConverter(String.class, stringConverter);
            // String[] gets only a to-native converter, so string arrays can be passed as
            // arguments but are never converted back.
            addToNativeConverter(String[].class, (ToNativeConverter) stringConverter);
        }
        /// Allow Boolean, Integer, etc to be used synonymously.
        final TypeConverter booleanConverter = new TypeConverter() {
            @Override
            public final Object toNative(final Object value, final ToNativeContext context) {
                // Anything other than Boolean.TRUE, including null and Boolean.FALSE, becomes 0.
                return Boolean.TRUE.equals(value) ? 1 : 0;
            }
            @Override
            public final Object fromNative(final Object value, final FromNativeContext context) {
                // Any nonzero native value, such as -1 or 2, reads as TRUE; a null value would
                // throw NullPointerException when it is unboxed.
                return (Integer)value != 0 ? Boolean.TRUE : Boolean.FALSE;
            }
            @Override
            public final Class<?> nativeType() {
                return Integer.class;
            }
        };
        addTypeConverter(Boolean.class, booleanConverter);
    }
    
    /**
     * These must stay declared before DEFAULT, which reads them during static initialization;
     * otherwise DEFAULT would be null.
     */
    public static final TypeMapper UNICODE = new W32APITypeMapper(true);
    public static final TypeMapper ASCII = new W32APITypeMapper(false);
    /** Default mapping. Unicode, unless -Dw32.ascii=true is set in system
     * properties.
     */
    public static final TypeMapper DEFAULT =
        Boolean.getBoolean("w32.ascii") 
            ? W32APITypeMapper.ASCII : W32APITypeMapper.UNICODE;
}
