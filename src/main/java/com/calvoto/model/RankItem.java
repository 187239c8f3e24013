package com.calvoto.model;

/**
 * Mutable pair of a ranking id and its name; neither is validated.
 */
public final class RankItem
{
    public String name;
    public int id;
    
    public RankItem(final int id, final String name) {
        this.name = name;
        this.id = id;
    }
}
