package com.calvoto.model;

import java.util.ArrayList;

/**
 * One text line (paragraph) of the pager's book file: its byte range start..end and the display
 * lines (TextLine) it breaks into.
 */
final class Paragraph
{
    int start;
    int end;
    ArrayList lines;
    private BookPager owner;
    
    Paragraph(final BookPager bookPager) {
        this(bookPager, (byte)0);
    }
    
    /**
     * The byte argument is ignored. start and end stay 0 until the pager sets them.
     */
    private Paragraph(final BookPager owner, final byte b) {
        this.owner = owner;
        this.lines = new ArrayList();
    }
}
