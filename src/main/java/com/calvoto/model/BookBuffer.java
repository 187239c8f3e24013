package com.calvoto.model;

import java.util.ArrayList;

/**
 * One text line (paragraph) of the pager's book file: its byte range start..end and the display
 * lines (TextLine) it breaks into.
 */
final class BookBuffer
{
    int start;
    int end;
    ArrayList lines;
    private BookPager owner;
    
    BookBuffer(final BookPager bookPager) {
        this(bookPager, (byte)0);
    }
    
    private BookBuffer(final BookPager mOwner, final byte b) {
        this.owner = mOwner;
        this.lines = new ArrayList();
    }
}
