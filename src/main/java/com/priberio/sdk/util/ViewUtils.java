/*
 * Declares a utility class with no fields or methods.
 */
package com.priberio.sdk.util;

public class ViewUtils {
}
