package com.calvoto.model;

/**
 * A saved list scroll position: the first visible row and that row's top offset; the constructor
 * takes the row first.
 */
public final class ListPosition {
    public int top = 0;
    public int position = 0;

    /**
     * Both fields start at zero. This constructor always sets both, with the row first.
     */
    public ListPosition(int position, int top) {
        this.position = position;
        this.top = top;
    }
}
