/*
 * Builds a mutable HashSet holding the given items, with duplicates merged into one.
 */
package cz.valnovia.decko.common;

import java.util.Collection;
import java.util.HashSet;

public final class Sets {

    private Sets() {
    }

    public static <T> HashSet<T> newHashSet(Collection<? extends T> items) {
        return new HashSet<>(items);
    }
}
