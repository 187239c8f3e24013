/*
 * Reacts in the catalog screen to the new-chapters download broadcast for an online-source book.
 * It downloads the announced chapters and updates the stored chapter count. It returns a result
 * pointing the reader at volume 0 and that chapter in online mode, closes both shared progress
 * dialogs and finishes the catalog activity.
 */
package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;

final class NewChaptersReceiver extends BroadcastReceiver {

	private BookCatalogDialogActivity activity;

	NewChaptersReceiver(final BookCatalogDialogActivity context) {
		this.activity = context;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Handled only for books of source type 6; the chapter count defaults to 1.
		if (intent.getAction().equals(
				"ACTION_DOWNLOAD_BOOK_NEW_CHAPTERS")
				&& activity.book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {

			activity.downloadChapter(intent.getIntExtra(
					"chapters", 1));

			BookStore.updateChapterCountViaChapters(
					activity.getContentResolver(), activity.bookId,
					intent.getIntExtra("chapters", 1));

			Intent data = new Intent();
			data.putExtra("current_select_vol", 0);
			data.putExtra(
					"current_onlineread",
					true);
			data.putExtra(
					"current_select_chapter",
					intent.getIntExtra("chapters",
							1));
			// The result must be set before finish, or the calling activity will not receive it.
			activity.setResult(Activity.RESULT_OK, data);
			// 加载对话框
			if (BookCatalogDialogActivity.loadingDialog != null) {
				BookCatalogDialogActivity.loadingDialog.dismiss();
			}
			if (ReadingActivity.progressDialog != null) {
				ReadingActivity.progressDialog.dismiss();
			}

			activity.finish();
		}
	}
}
