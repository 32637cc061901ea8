/*
 * Declares the VideoUtils class with no fields or methods.
 */
package com.jalribex.limicampus.util;

public class VideoUtils {
}
