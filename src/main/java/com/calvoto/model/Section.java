package com.calvoto.model;

import java.util.ArrayList;

/**
 * Records the owner's fileLength when it is created.
 */
public final class Section {
    int index;
    private long timestamp;
    ArrayList items;
    final BookPager owner;

    public Section(BookPager owner) {
        this.owner = owner;
        items = new ArrayList();
        index = 0;
        timestamp = owner.fileLength;
    }
}
