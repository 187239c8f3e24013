package com.calvoto.model;

/**
 * A recommended book or album of the mall gallery: its type ("book" or "album"), id, text and
 * image URL; summary starts empty rather than null.
 */
public final class BookEntry {
    private BookRepository owner;
    public int id;
    public String summary;
    public String type;
    public String url;

    public BookEntry(BookRepository repository) {
        this.owner = repository;
        this.summary = "";
    }
}
