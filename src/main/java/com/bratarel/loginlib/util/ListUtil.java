/*
 * A null-safe emptiness check for collections, and a first element that is null for a null or
 * empty list.
 */
package com.bratarel.loginlib.util;

import java.util.Collection;
import java.util.List;

public class ListUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> T getFirst(List<T> list) {
        return isEmpty(list) ? null : list.get(0);
    }
}
