package com.calvoto.model;

/**
 * Plain holder for a book entry; summary starts empty rather than null.
 */
public final class BookEntry {
    private BookRepository owner;
    public int index;
    public String summary;
    public String title;
    public String url;

    public BookEntry(BookRepository repository) {
        this.owner = repository;
        this.summary = "";
    }
}
