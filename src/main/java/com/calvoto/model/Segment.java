package com.calvoto.model;

/**
 * Keyed range given by offset and length, with an enabled flag.
 */
public final class Segment {
    public boolean enabled;
    public String key;
    public int length;
    public int offset;

    public Segment(String key, int offset, int length, boolean enabled) {
        this.key = key;
        this.offset = offset;
        this.length = length;
        this.enabled = enabled;
    }
}
