package com.calvoto.model;

import java.util.ArrayList;

/**
 * One page of BookPager's display lines (items), starting at byte offset index. Records the
 * owner's fileLength when it is created.
 */
public final class Page {
    int index;
    private long fileLength;
    ArrayList items;
    final BookPager owner;

    public Page(BookPager owner) {
        this.owner = owner;
        items = new ArrayList();
        index = 0;
        // This copies the value once. A later change to the owner's fileLength does not reach this
        // page.
        fileLength = owner.fileLength;
    }
}
