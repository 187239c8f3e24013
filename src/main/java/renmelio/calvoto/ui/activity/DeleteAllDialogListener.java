/*
 * Dialog button listener that deletes all books. It starts DeleteBookTask with a null argument,
 * the case that task treats as delete all, and shows the shelf's progress dialog bound to that
 * task.
 */
package renmelio.calvoto.ui.activity;

import android.content.DialogInterface;

final class DeleteAllDialogListener implements DialogInterface.OnClickListener {

    private BookOptionClickListener holder;

    DeleteAllDialogListener(BookOptionClickListener context) {
        holder = context;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        DeleteBookTask task = new DeleteBookTask(holder.activity);
        // The cast makes the varargs array itself null rather than an array holding one null
        // element.
        task.execute((String[]) null);

        if (holder.activity.progressDialog == null)
            holder.activity.progressDialog = new ShelvesProgressDialog(
                    holder.activity, holder.activity);
        holder.activity.progressDialog.task = task;
        holder.activity.progressDialog.setMessage("正在删除,请稍后");
        holder.activity.progressDialog.show();
    }

}
