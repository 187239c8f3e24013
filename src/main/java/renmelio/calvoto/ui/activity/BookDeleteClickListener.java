/*
 * Starts an asynchronous delete of one book by its id when clicked, and shows the activity's
 * shared progress dialog, labelled with the book's title, while the task runs.
 */
package renmelio.calvoto.ui.activity;

import android.os.AsyncTask;
import android.view.View;

import com.calvoto.model.Book;

final class BookDeleteClickListener implements View.OnClickListener {
    private ShelvesActivity activity;
    private final String bookId;
    private final Book book;
    BookDeleteClickListener(ShelvesActivity activity, String bookId, Book book) {
        this.activity = activity;
        this.bookId = bookId;
        this.book = book;
    }

    @Override
    public final void onClick(View v) {
        AsyncTask task = new DeleteBookTask(this.activity);
        task.execute(new String[] {this.bookId});
        // The dialog is created once and then reused; each click replaces the task stored in it
        // with the new one.
        if (null == this.activity.progressDialog) {
            this.activity.progressDialog = new ShelvesProgressDialog(this.activity, this.activity);
        }
        this.activity.progressDialog.task = task;
        // The back key cannot dismiss the dialog while the delete runs.
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setMessage("正在删除<<" + this.book.getTitle() + ">>");
        this.activity.progressDialog.show();
    }
}
