/*
 * Starts a book download from the download button. It first needs mounted external storage. A
 * stored type-1 copy whose source type is not 6 counts as already downloaded. A copy of source
 * type 6 is deleted, keeping any type-2 record, and then downloaded again. Each path that proceeds
 * disables the button and starts a DownloadRequest whose callback receives the button.
 */
package com.calvoto.ui.mall;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;

final class DownloadButtonListener implements View.OnClickListener {
	private final BookMallActivity activity;
	private final Book book;

	final BookMallPage page;

	DownloadButtonListener(BookMallPage page, BookMallActivity activity,
			Book book) {
		this.page = page;
		this.activity = activity;
		this.book = book;
	}

	@Override
	public final void onClick(View v) {
		// Without mounted storage only a toast is shown and the button stays as it is.
		if (!AppUtils.isExternalStorageMounted()) {
			AppUtils.showToastWithDuration(activity,
					this.activity.getString(R.string.check_sdcard),
					Toast.LENGTH_SHORT);
			return;
		}

		ImageButton button = (ImageButton) v;

		if (BookStore.hasBookOfType(activity.getContentResolver(),
				this.book.getBookId(), 1)) {
			// Any source type other than 6 stops here with a toast and a disabled button, and no
			// request is started.
			if (BookStore.getBookSourceType(
					activity.getContentResolver(), this.book.getBookId()) != 6) {
				AppUtils.showToastWithDuration(activity,
						"已经下载过了",
						Toast.LENGTH_SHORT);
				if (v instanceof ImageButton)
					((ImageButton) v)
							.setImageResource(R.drawable.bt_download);
				v.setEnabled(false);
				return;
			}
			button.setImageResource(R.drawable.bt_download);
			button.setEnabled(false);

			// The type-2 record is checked before deletion and recreated only if deleting the book
			// by id removed it.
			boolean favorite = BookStore.hasBookOfType(
					activity.getContentResolver(), this.book.getBookId(),
					2) ? true : false;

			BookStore.deleteBookAndFiles(activity.getContentResolver(),
					this.book.getBookId());
			if (favorite
					&& !BookStore.hasBookOfType(
							activity.getContentResolver(), this.book.getBookId(),
							2)) {
				BookStore.createOnlineBook(activity.getContentResolver(),
						this.book.getBookId(), 2);
			}
		}

		// This runs for new books and for re-downloads alike, before the request is started.
		BookStore.setStatusIndicatorTwo(activity.getContentResolver(),
				this.book.getBookId());
		button.setImageResource(R.drawable.bt_download);
		button.setEnabled(false);

		AsyncTask downloadRequest = new DownloadRequest(this,
				new DownloadCallback(this, this.book, activity, button),
				this.book.getBookId());
		downloadRequest.execute((Object[]) null);
		// The running task is handed to the activity.
		BookMallActivity.attachTask(downloadRequest);
	}
}
