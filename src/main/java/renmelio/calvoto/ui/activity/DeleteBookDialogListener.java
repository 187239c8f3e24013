/*
 * Deletes the shelf book at the position given when the listener was built. The book is read from
 * the adapter at click time and its id goes to a new DeleteBookTask. The shared progress dialog is
 * created once, bound to the task, made non-cancelable and shown with the book's title.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;

import com.calvoto.model.Book;

final class DeleteBookDialogListener implements DialogInterface.OnClickListener {
	private final int position;
    private BookOptionClickListener holder;

    DeleteBookDialogListener(BookOptionClickListener context, int position) {
    	holder = context;
        this.position = position;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The position is resolved only now, so it must still match the adapter's current rows.
        Book book = holder.activity.bookAdapter.getItem(position);
        // 封装删除任务
        DeleteBookTask task = new DeleteBookTask(holder.activity);
        task.execute(book.getBookId());
        // 提示用户
        if (holder.activity.progressDialog == null)
            holder.activity.progressDialog = new ShelvesProgressDialog(
                    holder.activity, holder.activity);

        holder.activity.progressDialog.task = task;
        holder.activity.progressDialog.setCancelable(false);
        holder.activity.progressDialog.setMessage("正在删除<<" + book.getTitle() + ">>");
        holder.activity.progressDialog.show();

    }
}
