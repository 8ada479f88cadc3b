/*
 * Extends Vector with helpers that copy its current elements, in order, into a new array of a
 * chosen element type sized to the vector.
 */
package com.zaltadex.mobile.util;

import java.util.Vector;

/**
 * A Vector with conversions to typed arrays.
 */
public class GVector extends Vector
{
    public GVector()
    {
    }

    public GVector(int initialCapacity)
    {
        super(initialCapacity);
    }

    public GVector(int initialCapacity, int capacityIncrement)
    {
        super(initialCapacity, capacityIncrement);
    }

    public String[] toStringArray()
    {
        String[] sa = new String[size()];
        copyInto(sa);
        return sa;
    }

    public String[][] toStringArrayArray()
    {
        // Each element must be a String array, or copyInto throws ArrayStoreException; the String
        // and Variable forms have the same rule for their types.
        String[][] saa = new String[size()][];
        copyInto(saa);
        return saa;
    }

    public Variable[] toVariableArray()
    {
        Variable[] va = new Variable[size()];
        copyInto(va);
        return va;
    }
}
