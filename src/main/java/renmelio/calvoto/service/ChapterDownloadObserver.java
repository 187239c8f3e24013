/*
 * Finishes a single-chapter download once its DownloadTask reports state 2. The task's book leaves
 * the service's downloadingSerials map, and the downloaded file is read as a KsBook whose chapters
 * are exported to a chapter file in the book's content folder. Chapter 1 updates the shelf book's
 * chapter count and progress and announces completion; any other chapter is saved as its own store
 * entry and announced as new chapters. The shared waiting dialogs of three activities are closed
 * afterwards, and a thrown exception becomes a failure notice.
 */
package renmelio.calvoto.service;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import renmelio.calvoto.ui.activity.BookCatalogDialogActivity;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ReadingActivity;
import renmelio.book.KsBook;

final class ChapterDownloadObserver implements Observer {

	private int chapterNumber;
	private String bookId;
	private boolean notifyOnComplete;
	private DownloadService service;

	public ChapterDownloadObserver(DownloadService service,
			String bookId, int chapterNumber, boolean notifyOnComplete) {
		this.service = service;
		this.chapterNumber = -1;
		this.bookId = "-1";
		this.notifyOnComplete = true;
		this.chapterNumber = chapterNumber;
		this.bookId = bookId;
		this.notifyOnComplete = notifyOnComplete;
	}

	@Override
	public final void update(Observable o, Object arg) {
		// Called by the task it observes on each change; only state 2 leads to any work, and other
		// states pass straight through.
		DownloadTask task = (DownloadTask) o;
		try {
			if (task.getState() == 2) {
				this.service.downloadingSerials
						.remove(task.bookId);
				AppUtils
						.logObject("DOWNLOAD FINISHED3:::::::::::::::::::::::::");
				// Chapter 1 is stored as bookId inside the book's folder, while other chapters get
				// a 00 prefix and 00 plus the number, so book 123, chapter 5 gives 123/00123005.
				File chapterFile = AppUtils.resolveFile(".renmelio"
						+ File.separator
						+ BookResources.bookContentDir
						+ File.separator
						+ bookId
						+ File.separator
						+ (1 == this.chapterNumber ? "" : "00")
						+ bookId
						+ (1 == this.chapterNumber ? "" : "00"
								+ this.chapterNumber));
				// A file left from an earlier download is removed before the export writes the new
				// one.
				if (chapterFile.exists()) {
					chapterFile.delete();
				}
				if (1 == this.chapterNumber) {
					KsBook ksBook = new KsBook(task.filePath);
					Log.i("JX", "start -->" + ksBook.getName());
					ksBook.exportChapters(chapterFile, false);
					int chapterCount = ksBook.getChapterCount();
					Log.i("JX", "end -->" + ksBook.getName());
					// The count comes from the downloaded book itself, and reading progress is
					// reset to the default.
					BookStore.updateChapterCount(
							this.service.getContentResolver(), task.bookId, chapterCount);
					Log.i("JX", "更新章节 -->" + chapterCount);
					BookStore.updateCurrentReadingPages(
							this.service.getContentResolver(), task.bookId, Book.defaultProgress);
					Log.i("JX", "更新进度 -->" + Book.defaultProgress);
					if (this.notifyOnComplete) {
						AppUtils.logObject("5555555555555555555555555555555555555555555");
						Intent intent = new Intent("com.calvoto.mBroadcastReceiver");
						intent.putExtra("bookid", this.bookId);
						intent.putExtra("dlcomplete", true);
						this.service.getApplicationContext().sendBroadcast(intent);
					}

				} else {
					// This is the same name as the chapter file, e.g. 00123005, and it serves as
					// the store id of the chapter entry.
					String chapterId = "00"
							+ bookId
							+ (1 == this.chapterNumber ? "" : "00"
									+ this.chapterNumber);
					KsBook ksBook = new KsBook(task.filePath);
					ksBook.exportChapters(chapterFile, false);
					// An existing type 3 entry with this id is deleted first, so the entry added
					// next takes its place.
					if (BookStore.hasBookOfType(
							this.service.getContentResolver(), chapterId, 3))
						BookStore.deleteByInternalId(
								this.service.getContentResolver(), chapterId);
					Book chapterBook = new Book();
					chapterBook.setInternalId(chapterId);
					chapterBook.setTitle(ksBook.getName());
					chapterBook.setAuthor(ksBook.getAuthor());
					chapterBook.description = ksBook.getDescription();
					chapterBook.setSourceType(Book.SOURCE_TYPE_ONLINE);
					chapterBook.setChapters(ksBook.getChapterCount());
					Book added = BookStore.addDownloadedBook(
							this.service.getContentResolver(), chapterBook);
					// A null result or a missing chapter file counts as failure; with
					// notifyOnComplete false, neither outcome is reported.
					if (this.notifyOnComplete)
						if ((added == null) || (!chapterFile.exists())) {
							this.service.showToast(
									"下载失败，请重试！", Toast.LENGTH_SHORT);
						} else {
							Intent intent = new Intent();
							intent
									.setAction("ACTION_DOWNLOAD_BOOK_NEW_CHAPTERS");
							intent.putExtra("bookid",
									this.bookId);
							intent.putExtra("chapters", this.chapterNumber);
							this.service.sendBroadcast(intent);
						}
				}
				// These dialogs are static fields shared with the activities, and they are closed
				// on every finished download whether or not notifyOnComplete is set.
				if (BookMallActivity.progressDialog != null) {
					BookMallActivity.progressDialog.dismiss();
				}
				if (ReadingActivity.progressDialog != null) {
					ReadingActivity.progressDialog.dismiss();
				}
				if (BookCatalogDialogActivity.loadingDialog != null) {
					BookCatalogDialogActivity.loadingDialog.dismiss();
				}
			}
		} catch (Exception e) {
			// On failure chapter 1 sends the broadcast with dlcomplete false, so the waiting screen
			// learns it did not finish; a later chapter says so and closes the waiting dialogs.
			if (this.chapterNumber == 1) {
				this.service.sendDownloadBroadcast(this.bookId);
			} else if (this.notifyOnComplete) {
				this.service.showToast("下载失败，请重试！", Toast.LENGTH_SHORT);
				if (ReadingActivity.progressDialog != null) {
					ReadingActivity.progressDialog.dismiss();
				}
				if (BookCatalogDialogActivity.loadingDialog != null) {
					BookCatalogDialogActivity.loadingDialog.dismiss();
				}
			}
			e.printStackTrace();
		}
	}
}
