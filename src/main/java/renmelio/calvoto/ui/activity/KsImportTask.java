/*
 * Imports a local book file on a background thread by parsing it as a KsBook and exporting its
 * chapters into a folder named after the book id. On success the UI thread stores a Book with the
 * parsed metadata, source type 6 and chapter count, then opens the reader. On failure it shows the
 * path in a long toast. The open-file dialog is hidden in both cases.
 */
package renmelio.calvoto.ui.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;

import renmelio.book.KsBook;

final class KsImportTask extends AsyncTask {
	/**
	 * Set in the background and read in onPostExecute only on success, when it has always been
	 * assigned.
	 */
	private KsBook reader;

	private String path;

	private String bookId;

	private OpenLocalFileActivity activity;

	KsImportTask(OpenLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return this.importFile((String[]) params);
	}

	private Boolean importFile(String... paths) {
		this.path = paths[0];
		boolean ok = true;
		try {
			// Uses the same id rule as FileOpenHandler's lookup: the absolute path hash in
			// decimal.
			this.bookId = Math.abs(this.path.hashCode()) + "";
			File bookDir = AppUtils
					.resolveFile(".renmelio"
							+ File.separator + BookResources.bookContentDir + File.separator + this.bookId);
			this.reader = new KsBook(this.path);
			this.reader.exportChapters(bookDir, false);
		} catch (Exception e) {
			ok = false;
			e.printStackTrace();
		}
		return ok;
	}

    @Override
    protected final void onPostExecute(Object result) {
        Boolean ok = (Boolean) result;
        if (ok) {
            Book book = new Book();
            book.setInternalId(this.bookId);
            book.setTitle(this.reader.getName());
            book.setAuthor(this.reader.getAuthor());
            book.description = this.reader.getDescription();
            book.setSourceType(6);
            book.setChapters(this.reader.getChapterCount());
            BookStore.addLocalBook(this.activity.getContentResolver(), book);
            OpenLocalFileActivity.openReader(this.activity, this.bookId);
        } else {
            AppUtils.showToastWithDuration(this.activity, "导入书籍失败：" + this.path, Toast.LENGTH_LONG);
        }
        this.activity.openFileDialog.hide();
    }
}
