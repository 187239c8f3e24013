package renmelio.calvoto.ui.activity;

import android.view.View;
import android.widget.Button;

import com.calvoto.model.BookStore;

final class ReadingButtonListener implements View.OnClickListener {
    private final Button button;
    private ReadingActivity activity;

    ReadingButtonListener(ReadingActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Only the given button restores the position, and only if a seek has happened and it
        // actually moved; any click hides the menu. A serial's seek switches the chapter, so the
        // chapter the panel opened on is loaded back first.
        if (view == button) {
            if (this.activity.menuVisible
                    && (this.activity.bookReader.pageLimit != this.activity.bookReader.pageCount
                    || this.activity.bookReader.bookPosition != this.activity.savedChapter)) {
                if (this.activity.bookReader.book.getSourceType() == 6
                        && this.activity.bookReader.bookPosition != this.activity.savedChapter) {
                    BookStore.updateChapterCountViaChapters(this.activity.getContentResolver(),
                            this.activity.bookInternalId, this.activity.savedChapter);
                    this.activity.loadBook(true);
                }
                this.activity.bookReader.pageLimit = this.activity.bookReader.pageCount;
                this.activity.refreshPage();
            }
        }
        this.activity.hideMenus();
    }
}
