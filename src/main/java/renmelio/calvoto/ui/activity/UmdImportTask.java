/*
 * Imports a local book file. In the background it builds a BookParser for the path. Then, on the
 * UI thread, it stores a Book with the parser's title and author and source type 6 and opens the
 * reader, or shows a failure toast. The open-file dialog is hidden either way.
 */
package renmelio.calvoto.ui.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.parser.BookParser;
import com.calvoto.util.AppUtils;

/**
 * 导入本地书籍任务
 * 
 */
final class UmdImportTask extends AsyncTask {
    private OpenLocalFileActivity activity;
    private BookParser parser;
    private String path;
    private String bookId;

    UmdImportTask(OpenLocalFileActivity activity) {
        this.activity = activity;
    }

    private Boolean importBook(String... paths) {
        this.path = paths[0];
        boolean ok = true;
        try {
        	// The id is the absolute hash of the path as decimal text, so importing the same path
        	// again gives the same id.
        	this.bookId = String.valueOf(Math.abs(this.path.hashCode()));
            this.parser = new BookParser(this.path, this.bookId);
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Only the first path is used.
        return importBook((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Parser and bookId are only set when importBook succeeds, and they are used here on the UI
        // thread.
        if ((Boolean) result) {
            Book book = new Book();
            book.setInternalId(this.bookId);
            book.setTitle(this.parser.getName());
            book.setAuthor(this.parser.getAuthor());
            book.description = "该文件为手动添加文件，未找到相应简介信息";
            book.setSourceType(6);
            BookStore.addLocalBook(this.activity.getContentResolver(), book);
            OpenLocalFileActivity.openReader(this.activity, this.bookId);
        } else {
            AppUtils.showToastWithDuration(activity, "导入书籍失败：", Toast.LENGTH_LONG);
        }
        this.activity.openFileDialog.hide();
    }

}
