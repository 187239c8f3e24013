/*
 * Toggles the book's type-2 record from the favorite button. An existing record is deleted and a
 * missing one is created. The button icon then reflects whether the record remains, and a
 * successful change also shows a toast and logs the book id.
 */
package com.calvoto.ui.mall;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;

final class FavoriteButtonListener implements View.OnClickListener {
	private final BookMallActivity activity;
	private final Book book;
	private BookMallPage page;

	FavoriteButtonListener(BookMallPage page, BookMallActivity activity,
			Book book) {
		this.page = page;
		this.activity = activity;
		this.book = book;
	}

	@Override
	public final  void onClick(View view) {
		ImageButton button = (ImageButton) view;
		// The presence of a type-2 record decides whether this click removes or adds.
		if (BookStore.hasBookOfType(
				activity.getContentResolver(), this.book.getBookId(),
				2)) {
			if (BookStore
					.deleteOnlineBookAndFiles(
							activity.getContentResolver(),
							this.book.getBookId())) {
				// The icon follows the stored state: bt_favorite_f once the record is gone and
				// bt_favorite while it remains, as in the failed-removal branch.
				button.setImageResource(R.drawable.bt_favorite_f);
				AppUtils.showToastWithDuration(activity, activity
						.getResources().getString(
								R.string.book_favorite_result_remove),
						Toast.LENGTH_SHORT);
				AppUtils.logObject("book has been fremove from favor:"
						+ this.book.getBookId());
			} else {
				button.setImageResource(R.drawable.bt_favorite);
			}
			// The button is re-enabled after a removal attempt whether or not it succeeded.
			view.setEnabled(true);

		} else if (null != BookStore.createOnlineBook(
				activity.getContentResolver(),
				this.book.getBookId(), 2)) {
			AppUtils.showToastWithDuration(activity, activity
					.getResources().getString(
							R.string.book_favorite_result_add),
					Toast.LENGTH_SHORT);
			AppUtils.logObject("book has been added:" + this.book.getBookId());
			// A successful add leaves the button's enabled state unchanged, and only a failed add
			// re-enables it.
			button.setImageResource(R.drawable.bt_favorite);
		} else {
			button.setImageResource(R.drawable.bt_favorite_f);
			view.setEnabled(true);
		}
	}
}
