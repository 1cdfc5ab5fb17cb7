/*
 * Null-tolerant emptiness checks for any Collection: null counts as empty, and isNotEmpty is the
 * exact negation of isEmpty.
 */
package com.sysazo.util;

import java.util.Collection;

/**
 * コレクションの判定.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * @return nullまたは空か
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * @return 要素が1つ以上あるか
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
