package com.calvoto.model;

/**
 * A hot search keyword: its text, shown with its own color and text size, bold when flagged.
 */
public final class Keyword {
    public boolean bold;
    public String text;
    public int color;
    public int textSize;

    /**
     * The arguments come as text, size, color, bold, not in field order.
     */
    public Keyword(String text, int textSize, int color, boolean bold) {
        this.text = text;
        this.textSize = textSize;
        this.color = color;
        this.bold = bold;
    }
}
