/*
 * Declares an empty class with no fields or methods.
 */
package com.quamelio.randomvideocall.livetalk.core.helper;

public class StoreHelper {
}
