/*
 * Null and emptiness checks over loosely typed values.
 */
package com.prisavan.utils;

import android.content.Context;

import java.util.Collection;
import java.util.Map;

public class CollectionUtil {

    /** null、空集合、空 Map、空字符串为空 */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof CharSequence) {
            // Only length counts here, so a string of spaces is not empty.
            return ((CharSequence) obj).length() == 0;
        }
        // Any other type, an empty array included, counts as non-empty.
        return false;
    }

    public static boolean isNotNull(Object obj, Context context) {
        // True for any non-null value, even an empty one.
        return obj != null;
    }
}
