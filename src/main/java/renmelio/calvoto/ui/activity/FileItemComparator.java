/*
 * Orders file-list rows, each a HashMap, by their "itemText" value using a Chinese-locale
 * Collator, so names follow that locale's collation rules rather than raw char codes.
 */
package renmelio.calvoto.ui.activity;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

final class FileItemComparator implements Comparator {
    private OpenLocalFileActivity activity;
    FileItemComparator(OpenLocalFileActivity activity) {
        this.activity = activity;
    }
    @Override
    @SuppressWarnings("unchecked")
    public final int compare(Object left, Object right) {
        HashMap<String, Object> first = (HashMap<String, Object>)left;
        HashMap<String, Object> second = (HashMap<String, Object>)right;
        // Only the sign of the collator's result is kept, as -1, 0 or 1; Collator.compare casts
        // both values to String, so a non-String itemText throws ClassCastException.
        Collator collator = Collator.getInstance(Locale.CHINA);
        if (collator.compare(first.get("itemText"), second.get("itemText")) < 0)
            return -1;
        else if (collator.compare(first.get("itemText"), second.get("itemText")) > 0)
            return 1;
        else
            return 0;
    }

}
