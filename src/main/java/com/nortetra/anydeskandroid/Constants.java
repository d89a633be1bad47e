/*
 * Empty final class; it declares no constants or other members.
 */
package com.nortetra.anydeskandroid;

public final class Constants {
}
