/*
 * Acts on the item picked in a book's option dialog. A which of 0 opens the book, 1 asks the user
 * to confirm deleting this book, and 2 asks the user to confirm deleting all books. The book, its
 * view and its list position are captured at construction, so each action applies to the row the
 * dialog was opened for.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

final class BookOptionClickListener implements DialogInterface.OnClickListener {
    /**
     * Package-visible; the follow-up dialog listeners are given this listener object rather than
     * the activity itself.
     */
    final ShelvesActivity activity;
    private final Book book;
    private final View view;
    private final int position;
    BookOptionClickListener(ShelvesActivity activity, Book book, View view, int position) {
        this.activity = activity;
        this.book = book;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other value of which falls through and does nothing.
        switch (which) {
        case 0:
            // A book that is still downloading, or is in status two or three, is not opened; a
            // long toast names it instead.
            if (this.book.isDownloading() || this.book.isStatusTwo() || this.book.isStatusThree()) {
                AppUtils.showToastWithDuration(this.activity, "书籍下载未结束，无法打开" + this.book.getTitle(), Toast.LENGTH_LONG);
            } else {
                this.activity.onBookClicked(this.view, this.position);
            }
            break;
        case 1:
            // The prompt is the wheather_delete string, then the title, then the this_book string;
            // confirm passes the position on to the delete listener.
            AppUtils.showCustomDialog(this.activity,
                new StringBuilder(String.valueOf(this.activity.getResources().getString(R.string.wheather_delete)))
                      .append(this.book.getTitle()).append(this.activity.getResources().getString(R.string.this_book)).toString(),
                     this.activity.getResources().getString(R.string.confirm), this.activity.getResources().getString(R.string.cancel),
                     new DeleteBookDialogListener(this, this.position),
                     new ClosePromptListener(this));
            break;
        case 2:
            // Unlike case 1, no prompt text is built here; only the confirm and cancel labels are
            // passed.
            AppUtils.showTwoChoiceDialog(this.activity, this.activity.getResources().getString(R.string.confirm),
                    this.activity.getResources().getString(R.string.cancel),
                    new DeleteAllDialogListener(this),
                    new CancelPromptListener(this));
            break;
        }
    }
}
