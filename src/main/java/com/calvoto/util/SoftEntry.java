package com.calvoto.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * A {@link SoftReference} to a value that remembers its map key, so the stale entry can be removed once the value is collected.
 */
final class SoftEntry extends SoftReference {
    /**
     * Kept so the stale map entry can be found by key once the value is gone.
     */
    final Object key;

    SoftEntry(final Object value, final Object key, final ReferenceQueue queue) {
        super(value, queue);
        this.key = key;
    }
}
