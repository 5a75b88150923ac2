/*
 * Boxes values as Short; the int overload keeps only the low 16 bits, so 70000 becomes 4464.
 */
package com.telteno.common.lang;

@SuppressWarnings("unused")
public abstract class ShortUtils
{
    public static Short asShort(short value) {
        return value;
    }
    
    public static Short asShort(int value)
    {
        return (short)value;
    }
}
