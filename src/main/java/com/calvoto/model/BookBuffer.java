package com.calvoto.model;

import java.util.ArrayList;

/**
 * Holds one page of items with its index and size for the owning pager.
 */
final class BookBuffer
{
    int pageIndex;
    int pageSize;
    ArrayList items;
    private BookPager owner;
    
    BookBuffer(final BookPager bookPager) {
        this(bookPager, (byte)0);
    }
    
    private BookBuffer(final BookPager mOwner, final byte b) {
        this.owner = mOwner;
        this.items = new ArrayList();
    }
}
