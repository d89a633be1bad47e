/*
 * Declares a final class with no members beyond Java's implicit constructor.
 */
package com.nortetra.anydeskandroid;

public final class ReservedHelpers {
}
