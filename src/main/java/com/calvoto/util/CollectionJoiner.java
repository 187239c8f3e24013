package com.calvoto.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Simple utility to construct a join operation for collections.
 * 
 */
public final class CollectionJoiner {

    private CollectionJoiner() {
    }

    /**
     * Apply a join operation on a collection of items.
     *
     * @param collection A Collection of items.
     * @param delimiter  The delimiter.
     * @return The joined collection
     */
    public static String join(final Collection collection, final String delimiter) {
        // Null and empty both yield an empty string rather than null.
        if (collection == null || collection.isEmpty()) {
            return "";
        }
        final Iterator iterator = collection.iterator();
        // The first element starts the buffer so the delimiter goes only between items, e.g.
        // [a,b,c] with "-" gives "a-b-c"; a null first element throws.
        final StringBuilder buffer = new StringBuilder(iterator.next().toString());
        while (iterator.hasNext()) {
            buffer.append(delimiter).append(iterator.next());
        }
        return buffer.toString();
    }
}
