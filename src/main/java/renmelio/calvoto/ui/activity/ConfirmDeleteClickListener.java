/*
 * Starts the background delete of one shelf book on a click and shows the shelf's progress dialog
 * while it runs. The task is started first. The dialog is then created once and reused, bound to
 * the task and titled with the book's name.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

import com.calvoto.model.Book;

/**
 * 书架删除键单击响应类
 */
final class ConfirmDeleteClickListener implements View.OnClickListener {

    private ShelvesActivity activity;
    private final String bookId;
    private final Book book;

    ConfirmDeleteClickListener(final ShelvesActivity context, final String bookId, final Book book) {
        activity = context;

        this.bookId = bookId;
        this.book = book;
    }

    @Override
    public void onClick(final View v) {
        // 以下为删除任务
        DeleteBookTask task = new DeleteBookTask(activity);
        // The book id goes to DeleteBookTask; the book is only used for the message text.
        task.execute(bookId);

        if (activity.progressDialog == null) {
            activity.progressDialog = new ShelvesProgressDialog(activity, activity);
        }
        // Binding the task lets the dialog act on it when the dialog is closed.
        activity.progressDialog.task = task;
        // Not cancelable, so Back cannot close the dialog while the delete runs.
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.setMessage("正在删除<<" + book.getTitle() + ">>");
        activity.progressDialog.show();
    }
}
