/*
 * Numeric id and display name for one category, tag, word-count or progress option.
 */
package com.calvoto.model;

public final class Tag {
    public int id;
    public String name;

    public Tag() {
    }

    public Tag(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
