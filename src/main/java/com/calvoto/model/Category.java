package com.calvoto.model;

/**
 * A book category of the mall: its id, how many books it holds, and its name.
 */
public final class Category {
	public int id;
	public int bookCount;
	public String name;

	/**
	 * The arguments come name before count, not in field order.
	 */
	public Category(int id, String name, int bookCount) {
		this.name = name;
		this.id = id;
		this.bookCount = bookCount;
	}
}
