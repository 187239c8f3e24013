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

import renmelio.book.Book2;

/**
 * Handles a finished download of extra chapters: it exports them, merges them into the book and
 * adds them to the chapter count.
 */
final class DownloadCompleteObserver implements Observer {

	private float progress;
	private DownloadService service;

	DownloadCompleteObserver(DownloadService paramDownloadService) {
		this(paramDownloadService, (byte) 0);
	}

	private DownloadCompleteObserver(DownloadService paramDownloadService, byte paramByte) {
		this.service = paramDownloadService;
		this.progress = 0.0F;
	}

	@Override
	public final void update(Observable paramObservable, Object paramObject) {
		DownloadTask localDownloadTask = (DownloadTask) paramObservable;
		int i = localDownloadTask.getState();
		try {
			// State 2 is the only one acted on; other states are ignored.
			if (i == 2) {
				// Type 6 books are tracked in downloadingSerials, all others in downloadingBooks,
				// so removal must use the same map.
				int j = BookStore.getBookSourceType(this.service.getContentResolver(), localDownloadTask.bookId);
				if (j == 6)
					this.service.downloadingSerials.remove(localDownloadTask.bookId);
				else
					this.service.downloadingBooks.remove(localDownloadTask.bookId);
				AppUtils.logObject("DOWNLOAD FINISHED3:::::::::::::::::::::::::");
				// An old "continue" file is deleted so the export writes fresh content.
				File localFile = AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + localDownloadTask.bookId + "continue");
				if (localFile.exists())
					localFile.delete();
				Book2 localBook2 = new Book2(localDownloadTask.filePath);
				localBook2.exportChapters(localFile, false);
				int k = localBook2.getChapterCount();
				AppUtils.logObject("DOWNLOAD FINISHED4:::::::::::::::::::::::::");
				BookPager.mergeContinuation(localDownloadTask.bookId);
				Book localBook1 = BookStore.queryShelfBook(this.service.getContentResolver(), localDownloadTask.bookId);
				// The new total is the exported chapters plus the stored count, e.g. 5 new + 40 =
				// 45. A missing shelf book throws, and the catch below only logs it.
				BookStore.updateChapterCount(this.service.getContentResolver(), localDownloadTask.bookId, k + localBook1.getChapters());
				BookStore.clearFollowStatus(this.service.getContentResolver(), localDownloadTask.bookId);
				Intent localIntent = new Intent();
				localIntent.setAction("ACTION_DOWNLOAD_BOOK_NEW_CHAPTERS");
				localIntent.putExtra("bookid", localDownloadTask.bookId);
				this.service.sendBroadcast(localIntent);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
