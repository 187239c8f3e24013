/*
 * Applies chapter-parse progress to the catalog activity on the handler's thread, and only
 * messages with what 100 are handled. A message with a chapter appends it to the list, refreshes
 * the adapter and shows the percent in the view and loading dialog. A message with a null chapter
 * marks the end: it shows the final percent, closes the shared loading dialog, scrolls to the top
 * and clears the parsing flag.
 */
package renmelio.calvoto.ui.activity;

import android.os.Handler;
import android.os.Message;

import renmelio.book.ChapterEntry;

final class CatalogHandler extends Handler {

	private BookCatalogDialogActivity activity;

	CatalogHandler(final BookCatalogDialogActivity context) {
		this.activity = context;
	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);

		final int decodeFlag = 100;
		if (msg.what == decodeFlag) {
			ChapterEntry chapter = (ChapterEntry) msg.obj;
			// 空章节表示解析结束
			if (chapter == null) {
				activity.progressView.setText(msg.getData().getString(
						"percent"));
				if (BookCatalogDialogActivity.loadingDialog != null) {
					BookCatalogDialogActivity.loadingDialog.dismiss();
				}

				activity.listView.setSelection(0);
				activity.isParsing = false;
			} else {
				String temp = "正在解析目录 ";
				activity.progressView.setText(temp
						+ msg.getData().getString("percent"));
				if (BookCatalogDialogActivity.loadingDialog != null) {
					BookCatalogDialogActivity.loadingDialog.setMessage(temp
							+ msg.getData().getString(
									"percent"));
				}

				activity.chapters.add(chapter);
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
