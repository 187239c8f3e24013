package renmelio.calvoto.ui.activity;

import android.view.View;

import com.calvoto.model.BookStore;

/**
 * Deletes a book and its files, then rebuilds the shelf adapter.
 */
final class ShelvesDeleteListener implements View.OnClickListener {
    private ShelvesActivity activity;
    private final String bookId;
    ShelvesDeleteListener(ShelvesActivity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    @Override
    public final void onClick(View v) {
        BookStore.deleteBookAndFiles(this.activity.getContentResolver(), this.bookId);
        // A fresh adapter is created and attached to the visible shelf view.
        this.activity.refreshBookView();
    }
}
