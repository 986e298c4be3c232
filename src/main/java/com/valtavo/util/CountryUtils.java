/*
 * Treats a null string and a zero-length string alike as empty.
 */
package com.valtavo.util;

public class CountryUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
