package renmelio.book;

import java.io.Serializable;

/**
 * One chapter heading of a book. offsetTxt is the byte offset of the heading line inside the
 * book's text file. Stored inside the List of Volume written to the catalog file ks_&lt;file&gt;.
 */
public class ChapterEntry implements Serializable {
	/**
	 * Kept fixed so catalog files written earlier still deserialize. Changing it makes their
	 * reading fail.
	 */
	private static final long serialVersionUID = 1L;

	public String title;
	public int offsetTxt;

	public ChapterEntry() {
	}
}
