package renmelio.book;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A volume of a book: its name and its chapters (ChapterEntry). The catalog file ks_&lt;file&gt;
 * holds a List of Volume.
 */
public class Volume implements Serializable {
	/**
	 * Kept fixed so existing ks_ catalog files still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String name;
	/**
	 * Raw list of ChapterEntry, in reading order.
	 */
	public List chapters = new ArrayList();

	public Volume() {
	}
}
