/*
 * Handles the end of a download that adds chapters to a book already on the shelf. When the task
 * reports state 2, the book leaves the matching in-progress map and the download is exported to a
 * separate continuation file. BookPager then merges that file into the book, and the shelf entry's
 * chapter count is raised before new chapters are broadcast.
 */
package renmelio.calvoto.service;

import android.content.Intent;

import com.calvoto.model.Book;
import com.calvoto.model.BookPager;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import renmelio.book.KsBook;

final class DownloadCompleteObserver implements Observer {

	private float progress;
	private DownloadService service;

	DownloadCompleteObserver(DownloadService service) {
		this(service, (byte) 0);
	}

	private DownloadCompleteObserver(DownloadService service, byte paramByte) {
		this.service = service;
		this.progress = 0.0F;
	}

	@Override
	public final void update(Observable o, Object arg) {
		DownloadTask task = (DownloadTask) o;
		try {
			if (task.getState() == 2) {
				// Online books are tracked in downloadingSerials, and all others in
				// downloadingBooks.
				if (BookStore.getBookSourceType(this.service.getContentResolver(), task.bookId) == Book.SOURCE_TYPE_ONLINE)
					this.service.downloadingSerials.remove(task.bookId);
				else
					this.service.downloadingBooks.remove(task.bookId);
				AppUtils.logObject("DOWNLOAD FINISHED3:::::::::::::::::::::::::");
				// Named bookId plus continue, e.g. 123continue, and kept next to the book's
				// content files.
				File continuationFile = AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + task.bookId + "continue");
				if (continuationFile.exists())
					continuationFile.delete();
				KsBook ksBook = new KsBook(task.filePath);
				ksBook.exportChapters(continuationFile, false);
				int newChapters = ksBook.getChapterCount();
				AppUtils.logObject("DOWNLOAD FINISHED4:::::::::::::::::::::::::");
				BookPager.mergeContinuation(task.bookId);
				Book shelfBook = BookStore.queryShelfBook(this.service.getContentResolver(), task.bookId);
				// The new total adds the downloaded count to the stored one, so 40 stored plus 3
				// new gives 43.
				BookStore.updateChapterCount(this.service.getContentResolver(), task.bookId, newChapters + shelfBook.getChapters());
				BookStore.clearFollowStatus(this.service.getContentResolver(), task.bookId);
				Intent intent = new Intent();
				intent.setAction("ACTION_DOWNLOAD_BOOK_NEW_CHAPTERS");
				intent.putExtra("bookid", task.bookId);
				this.service.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
