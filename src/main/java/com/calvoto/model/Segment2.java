package com.calvoto.model;

/**
 * One display line of a BookBuffer: its byte range relative to the paragraph start, and its text.
 */
final class Segment2 {
    int start;
    int end;
    String text;
    private BookPager source;

    Segment2(BookPager source) {
        this(source, (byte) 0);
    }

    private Segment2(BookPager source, byte unused) {
        this.source = source;
    }
}
