package renmelio.calvoto.service;

import android.content.Intent;
import android.util.Log;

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
import renmelio.book.Book2;

/**
 * Handles a finished download of one chapter of a serial. Chapter 1 sets up the book itself; later
 * chapters are stored as separate type 6 entries.
 */
final class ChapterDownloadObserver implements Observer {

	private int chapterNumber;
	private String bookId;
	private boolean notifyOnComplete;
	private DownloadService service;

	public ChapterDownloadObserver(DownloadService service,
			String bookId, int chapterNumber, boolean downloadapter) {
		this.service = service;
		this.chapterNumber = -1;
		this.bookId = "-1";
		this.notifyOnComplete = true;
		this.chapterNumber = chapterNumber;
		this.bookId = bookId;
		this.notifyOnComplete = downloadapter;
	}

	@Override
	public final void update(Observable paramObservable, Object paramObject) {
		DownloadTask localDownloadTask = (DownloadTask) paramObservable;
		int i = localDownloadTask.getState();
		try {
			if (i == 2) {
				this.service.downloadingSerials
						.remove(localDownloadTask.bookId);
				AppUtils
						.logObject("DOWNLOAD FINISHED3:::::::::::::::::::::::::");
				// Chapter 1 maps to "<id>/<id>"; chapter n maps to "<id>/00<id>00n", e.g. chapter
				// 3 of 12 gives "12/00120003".
				File localFile = AppUtils.resolveFile(".renmelio"
						+ File.separator
						+ BookResources.bookContentDir
						+ File.separator
						+ bookId
						+ File.separator
						+ (1 == this.chapterNumber ? "" : "00")
						+ bookId
						+ (1 == this.chapterNumber ? "" : "00"
								+ this.chapterNumber));
				if (localFile.exists()) {
					localFile.delete();
				}
				if (1 == this.chapterNumber) {
					Book2 localBook2 = new Book2(localDownloadTask.filePath);
					Log.i("JX", "start -->" + localBook2.getName());
					localBook2.exportChapters(localFile, false);
					int j = localBook2.getChapterCount();
					Log.i("JX", "end -->" + localBook2.getName());
					String str1 = localDownloadTask.bookId;
					// For chapter 1 the count is replaced, not added to.
					BookStore.updateChapterCount(
							this.service.getContentResolver(), str1, j);
					Log.i("JX", "更新章节 -->" + j);
					String str2 = localDownloadTask.bookId;
					BookStore.updateCurrentReadingPages(
							this.service.getContentResolver(), str2, Book.defaultProgress);
					Log.i("JX", "更新进度 -->" + Book.defaultProgress);
					if (this.notifyOnComplete) {
						AppUtils.logObject("5555555555555555555555555555555555555555555");
						DownloadService downloadService = this.service;
						String bookId = this.bookId;
						Intent intent = new Intent("com.calvoto.mBroadcastReceiver");
						intent.putExtra("bookid", bookId);
						intent.putExtra("dlcomplete", true);
						downloadService.getApplicationContext().sendBroadcast(intent);
					}

				} else {
					// Gives the same "00<id>00n" id as the file name, so each chapter gets its own
					// book record.
					String str1 = "00"
							+ bookId
							+ (1 == this.chapterNumber ? "" : "00"
									+ this.chapterNumber);
					Book2 localBook2 = new Book2(localDownloadTask.filePath);
					localBook2.exportChapters(localFile, false);
					// An older record with this id and type 3 is removed first, so the add does
					// not leave a duplicate.
					if (BookStore.hasBookOfType(
							this.service.getContentResolver(), str1, 3))
						BookStore.deleteByInternalId(
								this.service.getContentResolver(), str1);
					Book localBook1 = new Book();
					localBook1.setInternalId(str1);
					localBook1.setTitle(localBook2.getName());
					localBook1.setAuthor(localBook2.getAuthor());
					localBook1.description = localBook2.getDescription();
					localBook1.setSourceType(6);
					localBook1.setChapters(localBook2.getChapterCount());
					Book localBook3 = BookStore.addDownloadedBook(
							this.service.getContentResolver(), localBook1);
					if (this.notifyOnComplete)
						if ((localBook3 == null) || (!localFile.exists())) {
							this.service.showToast(
									"下载失败，请重试！", 0);
						} else {
							Intent localIntent = new Intent();
							localIntent
									.setAction("ACTION_DOWNLOAD_BOOK_NEW_CHAPTERS");
							localIntent.putExtra("bookid",
									this.bookId);
							localIntent.putExtra("chapters", this.chapterNumber);
							this.service.sendBroadcast(localIntent);
						}
				}
				// Shared static dialogs are closed whichever branch ran, so any screen waiting on
				// this download stops its spinner.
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
		} catch (Exception localException) {
			// On failure chapter 1 sends the broadcast with dlcomplete false, so the waiting screen
			// learns it did not finish; a later chapter says so and closes the waiting dialogs.
			if (this.chapterNumber == 1) {
				this.service.sendDownloadBroadcast(this.bookId);
			} else if (this.notifyOnComplete) {
				this.service.showToast("下载失败，请重试！", 0);
				if (ReadingActivity.progressDialog != null) {
					ReadingActivity.progressDialog.dismiss();
				}
				if (BookCatalogDialogActivity.loadingDialog != null) {
					BookCatalogDialogActivity.loadingDialog.dismiss();
				}
			}
			localException.printStackTrace();
		}
	}
}
