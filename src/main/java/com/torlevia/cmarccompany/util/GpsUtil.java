/*
 * Declares an empty class with no fields or methods.
 */
package com.torlevia.cmarccompany.util;

public class GpsUtil {
}
