package com.calvoto.model;

/**
 * A start and end range with a label, tied to a BookPager.
 */
final class Segment2 {
    int start;
    int end;
    String label;
    private BookPager source;

    Segment2(BookPager source) {
        this(source, (byte) 0);
    }

    private Segment2(BookPager source, byte unused) {
        this.source = source;
    }
}
