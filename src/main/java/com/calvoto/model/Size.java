package com.calvoto.model;

/**
 * Width and height pair; the constructor takes width first.
 */
public final class Size {
    public int height = 0;
    public int width = 0;

    public Size(int w, int h) {
        this.width = w;
        this.height = h;
    }
}
