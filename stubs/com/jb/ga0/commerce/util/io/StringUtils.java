// Replacement for the maker's utility library (com.jb.ga0.commerce.util.io.StringUtils).
package com.jb.ga0.commerce.util.io;

public class StringUtils {
    /** null gives "". */
    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }
}
