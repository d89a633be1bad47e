/*
 * An empty final class with no declared fields, methods or constructors.
 */
package com.nortetra.anydeskandroid;

public final class EmptyHolderThree {
}
