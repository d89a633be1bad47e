/*
 * Mutable pair of ints, both starting at zero, with no methods.
 */
package com.nortetra.anydeskandroid;

public class IntPair
{
    public int first = 0;
    public int second = 0;
}
