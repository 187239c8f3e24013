package com.calvoto.model;

/**
 * One display line of a Paragraph: its byte range relative to the paragraph start, and its text.
 */
final class TextLine {
    int start;
    int end;
    String text;
    private BookPager source;

    TextLine(BookPager source) {
        this(source, (byte) 0);
    }

    /**
     * The byte argument is ignored. start, end and text are left for the pager to fill.
     */
    private TextLine(BookPager source, byte unused) {
        this.source = source;
    }
}
