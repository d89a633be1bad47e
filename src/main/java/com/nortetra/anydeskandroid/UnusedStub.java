/*
 * Declares an empty final class with no fields or methods.
 */
package com.nortetra.anydeskandroid;

public final class UnusedStub {
}
