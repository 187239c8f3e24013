/*
 * Imports a plain text file. The background step constructs a ChapterParser from the file and a
 * target under the content directory named by the book id. The UI step records a Book titled with
 * the file name minus its extension, with default author and description text and source type 4,
 * then opens the reader. Any exception during parsing becomes a long toast with the path, and the
 * open-file dialog is hidden in both cases.
 */
package renmelio.calvoto.ui.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.model.ChapterParser;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;

final class TxtImportTask extends AsyncTask<String, String, Boolean> {
	private String path;

	private String bookId;

	private OpenLocalFileActivity activity;

	TxtImportTask(OpenLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Boolean doInBackground(String... params) {
		return this.importFile(params);
	}

	private Boolean importFile(String... paths) {
		this.path = paths[0];
		boolean ok = true;
		try {
			this.bookId = Math.abs(this.path.hashCode()) + "";
			File contentDir = AppUtils
					.resolveFile(".renmelio"
							+ File.separator + BookResources.bookContentDir);
            // No method is called on the parser; any exception from the constructor marks the
            // import as failed.
            new ChapterParser(new File(this.path), new File(contentDir, this.bookId));
		} catch (Exception e) {
			ok = false;
			e.printStackTrace();
		}
		return ok;
	}

	@Override
	protected final void onPostExecute(Boolean ok) {
		if (ok) {
			Book book = new Book();
			book.setInternalId(this.bookId);
			String bookname = OpenLocalFileActivity.stripExtension(OpenLocalFileActivity.fileName(this.path));
			book.setTitle(bookname);
			book.setAuthor("默认");
			book.description = "该文件为手动添加文件，未找到相应简介信息";
            // No chapter count is set here, unlike the KsBook import.
            book.setSourceType(4);
			BookStore.addLocalBook(this.activity.getContentResolver(), book);
			OpenLocalFileActivity.openReader(this.activity, this.bookId);
		} else {
			AppUtils.showToastWithDuration(this.activity, "导入书籍失败：" + this.path, Toast.LENGTH_LONG);
		}
		this.activity.openFileDialog.hide();
	}
}
