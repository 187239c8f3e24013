package com.calvoto.model;

/**
 * Mutable pair of a position index and a label; neither is validated.
 */
public final class RankItem
{
    public String label;
    public int index;
    
    public RankItem(final int index, final String label) {
        this.label = label;
        this.index = index;
    }
}
