/*
 * Handles a tap that opens a mall book, either going straight to ReadingActivity or fetching its
 * content first. It requires external storage. When a type-1 record exists, the source type and
 * local files decide, and the fetch path wipes and re-creates records before a RedownloadRequest.
 * When no such record exists, it clears the book's content directory and starts a ReaderRequest.
 * Both fetch paths show the activity's static progress dialog and attach the running request to
 * it.
 */
package com.calvoto.ui.mall;

import android.content.Intent;
import android.view.View;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.BookResources;
import com.calvoto.util.AppUtils;

import java.io.File;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ReadingActivity;

final class BookOpenListener implements View.OnClickListener {
	final BookMallPage panel;
	private final BookMallActivity activity;
	private final Book book;

	BookOpenListener(BookMallPage panel, BookMallActivity activity,
			Book book) {
		this.panel = panel;
		this.activity = activity;
		this.book = book;
	}

	@Override
	public final void onClick(View view) {
		// true when the book can be opened for reading without fetching content first
		boolean bookDownStatus = true;
		if (AppUtils.isExternalStorageMounted()) {
			if (BookStore.hasBookOfType(this.activity.getContentResolver(),
					this.book.getBookId(), 1)) {
				int sourceType = BookStore.getBookSourceType(
						this.activity.getContentResolver(), this.book.getBookId());
				// Source types 1, 2 and 3 stop here with a toast saying the book is still
				// downloading.
				switch (sourceType) {
				case 1:
				case 3:
				case 2:
					AppUtils.showToastWithDuration(this.activity, "该书在下载中，暂无法在线阅读", 0);
					return;
				default:
					// For source type 6 with a flag of at most 1, the single local book file
					// decides. A higher flag is satisfied by the pack for that flag or an online
					// record with id "00<id>00<flag>"; for example, id "57" with flag 4 gives
					// "0057004". Any other source type opens directly.
					if (sourceType == 6) {
						if (BookStore.getBookFlag(
								this.activity.getContentResolver(),
								this.book.getBookId()) <= 1) {
							if (!BookStore.localBookFileExists(this.book.getBookId())) {
								bookDownStatus = false;
								break;
							}
							bookDownStatus = true;
							break;
						}

						String str = "00" + this.book.getBookId() + "00"
								+ BookStore
										.getBookFlag(
												this.activity
														.getContentResolver(),
												this.book.getBookId());
						if ((!BookStore
								.localBookPackExists(
										this.book.getBookId(),
										BookStore
												.getBookFlag(
														this.activity
																.getContentResolver(),
														this.book.getBookId())))
								&& (BookStore.queryOnlineBook(
										this.activity.getContentResolver(), str) == null)) {
							bookDownStatus = false;
						} else {
							bookDownStatus = true;
						}
					} else {
						bookDownStatus = true;
					}
				}

				if (bookDownStatus) {
					Intent intent = new Intent(this.activity, ReadingActivity.class);
					intent.putExtra("BOOK_INTERNAL_ID", this.book.getBookId());
					this.activity.startActivity(intent);
				} else {
					// The dialog is created lazily and kept in a static field, so later taps reuse
					// the same instance.
					if (BookMallActivity.progressDialog == null) {
						BookMallActivity.progressDialog = this.activity.getProgressDialog(this.activity);
					}
					BookMallActivity.progressDialog.setMessage("正在打开<<" + this.book.getTitle() + ">>");
					BookMallActivity.progressDialog.show();
					// The type-2 record is checked before deletion so that it can be re-created if
					// deleteBookAndFiles removed it.
					boolean bookExist = BookStore.hasBookOfType(
							this.activity.getContentResolver(),
							this.book.getBookId(), 2);
					BookStore.deleteBookAndFiles(
								this.activity.getContentResolver(),
								this.book.getBookId());
					if ((bookExist) && (!BookStore.hasBookOfType(
									this.activity.getContentResolver(),
									this.book.getBookId(), 2)))
						BookStore.createOnlineBook(
								this.activity.getContentResolver(),
								this.book.getBookId(), 2);
					

					// Re-fetches the book's "content"; BookAddDownloadListener receives the
					// outcome.
					RedownloadRequest download = new RedownloadRequest(
							this, new BookAddDownloadListener(
									this,
									this.activity, this.book),
							this.book.getBookId(), "content");
					download.execute((Object[]) null);
					// Links the running request to the shared dialog.
					if (BookMallActivity.progressDialog != null)
						BookMallActivity.progressDialog
								.setTask(download);
				}

			} else {
				if (BookMallActivity.progressDialog == null) {
					BookMallActivity.progressDialog = this.activity.getProgressDialog(this.activity);
				}
				BookMallActivity.progressDialog.setMessage("正在打开<<" + this.book.getTitle() + ">>");
				BookMallActivity.progressDialog.show();
				// Any old content directory is removed recursively, so the download starts from an
				// empty directory.
				File currDir = AppUtils.getOrCreateDir(".renmelio" + File.separator + 
						BookResources.bookContentDir + File.separator + this.book.getBookId());
				if (currDir.exists() && currDir.isDirectory()) {
					BookMallPage.deleteRecursive(currDir);
				}
				ReaderRequest reader = new ReaderRequest(
						this, new BookDownloadListener(
								this, this.book, this.activity),
						this.book.getBookId(), "content");
				reader.execute((Object[]) null);
				if (BookMallActivity.progressDialog != null) {
					BookMallActivity.progressDialog.setTask(reader);
				}

				
			}
		} else {
			// Without mounted storage, only a toast with the check_sdcard message is shown.
			AppUtils.showToastWithDuration(this.activity, this.activity
							.getString(R.string.check_sdcard), 0);
		}
	}
}
