package renmelio.calvoto.ui.activity;

import android.os.AsyncTask;

import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;

/**
 * Background delete for one book (by id) or, when started with a null argument, for every book;
 * the result is not read in onPostExecute.
 */
final class DeleteBookTask extends AsyncTask<String, Void, Boolean> {

    private ShelvesActivity activity;
    private String bookId;

    DeleteBookTask(ShelvesActivity context) {
        activity = context;
    }

    private Boolean deleteBook(String... params) {
        // 参数为null时删除全部书籍
        if (params == null) {
            BookStore.removeSourceNotEqualBooks(activity.getContentResolver(), 1);
            BookStore.removeSourceOneBooks(activity.getContentResolver());
            BookStore.deleteDirectory(AppUtils.getOrCreateDir(".renmelio" + File.separator + BookResources.bookContentDir));
            AppUtils.getOrCreateDir(".renmelio" + File.separator + BookResources.bookContentDir + File.separator);
            return Boolean.TRUE;
        } else {
            bookId = params[0];
            boolean deleted = false;
            try {
                // Remember whether a type-2 row existed before deletion, so that it can be
                // recreated afterwards if the delete also removed it.
                boolean isDownload = BookStore.hasBookOfType(activity.getContentResolver(), bookId, 2) ? true : false;
                deleted = BookStore.deleteBookAndFiles(activity.getContentResolver(), bookId);
                if (isDownload && !BookStore.hasBookOfType(activity.getContentResolver(), bookId, 2)) {
                    BookStore.createOnlineBook(activity.getContentResolver(), bookId, 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure reports false; rows removed before the exception stay removed.
                return false;
            }
            return deleted;
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return deleteBook(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (activity.progressDialog != null) {
            activity.progressDialog.hide();
        }
        // A new adapter is built and attached rather than refreshing the old one, so the shelf
        // re-reads the store after the delete.
        activity.refreshBookView();
    }

}
