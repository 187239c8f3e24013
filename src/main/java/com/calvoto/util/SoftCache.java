package com.calvoto.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * <br>{@link SoftCache} is essentially a hashtable that maintains soft references (but strong keys!) to Values (not keys).</br>
 * <p/>
 * This allows value objects to be purged by the garbage collector if required.
 * Note, this class is not thread-safe.
 */
public final class SoftCache extends AbstractMap {

    /**
     * Keys are held strongly; values are held through SoftEntry, so a collected value leaves a
     * stale key until it is expunged.
     */
    private final Map referenceMap = new HashMap();

    /**
     * Most recently read values, held strongly so up to maxStrongRefs of them survive collection;
     * a value read twice appears twice.
     */
    private final LinkedList strongRefs = new LinkedList();

    private final ReferenceQueue referenceQueue = new ReferenceQueue();

    private final int maxStrongRefs;

    /**
     * Initialize the list to contain at most 100 strong references to objects.
     */
    public SoftCache() {
        this(100);
    }

    /**
     * Create a SoftCache that maintains strong reference to the provided number of elements.
     * If the size is given as zero, no strong references will be maintained.
     *
     * @param maxStrongRefs The number of strong references to maintain
     */
    public SoftCache(final int maxStrongRefs) {
        this.maxStrongRefs = maxStrongRefs;
    }

    /**
     * Drops map entries whose values were collected, using the key each SoftEntry remembers.
     */
    private void expungeStaleEntries() {
        SoftEntry entry;
        while ((entry = (SoftEntry) this.referenceQueue.poll()) != null) {
            this.referenceMap.remove(entry.key);
        }
    }

    /**
     * Clean up the internal caches so that all un-reachable references are swept away.
     *
     * @see java.util.Map#clear()
     */
    @Override
    public final void clear() {
        this.strongRefs.clear();
        expungeStaleEntries();
        // Runs after the expunge so the queue is drained and stale entries cannot remove keys put
        // later.
        this.referenceMap.clear();
    }

    /**
     * Not Implemented.
     */
    @Override
    public final Set entrySet() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object get(final Object key) {
        // Must be called with a key of the same type used in put; returns null both when absent
        // and when collected.
        final SoftReference reference = (SoftReference) this.referenceMap.get(key);
        Object value = null;
        if (reference != null) {
            value = reference.get();
            if (value == null) {
                this.referenceMap.remove(key);
            } else {
                // A non-null reference means the reference canbe made strong again.
                this.strongRefs.addFirst(value);
                // With maxStrongRefs of 0, each value added is removed again at once, so nothing
                // is held strongly.
                if (this.strongRefs.size() > this.maxStrongRefs) {
                    this.strongRefs.removeLast();
                }
            }
        }
        return value;
    }

    @Override
    public final Object put(final Object key, final Object value) {
        expungeStaleEntries();
        // Returns the previous SoftEntry, not the previous value, unlike the usual Map contract.
        return this.referenceMap.put(key, new SoftEntry(value, key, this.referenceQueue));
    }

    @Override
    public final Object remove(final Object key) {
        expungeStaleEntries();
        // Returns the SoftEntry, not the value; a strong copy may stay in strongRefs until it is
        // pushed out.
        return this.referenceMap.remove(key);
    }

    @Override
    public final int size() {
        expungeStaleEntries();
        // Can still count entries whose values were collected but not yet enqueued.
        return this.referenceMap.size();
    }
}
