/*
 * Callback for a book detail request. onStart and onError both dismiss the activity's dialogs and
 * send the page back, and onStart also shows a short toast. onResult feeds the response data to
 * the shared repository.
 */
package com.calvoto.ui.mall;

import android.widget.Toast;

import renmelio.calvoto.ui.activity.BookMallActivity;

import com.calvoto.model.BookRepository;
import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;

final class BookDetailCallback implements RequestCallback {
	private final BookMallActivity activity;
	private BookMallPage page;

	BookDetailCallback(BookMallPage page, BookMallActivity activity) {
		this.page = page;
		this.activity = activity;
	}

	@Override
	public final  void onStart() {
		BookMallActivity.dismissDialogs();
		page.goBack(activity);
		AppUtils.showToastWithDuration(activity, "查询书籍详细信息失败！",
				Toast.LENGTH_SHORT);
	}

	@Override
	public final void onResult(TaskResult result) {
		// Parsing comes before the dialogs are dismissed and the page is reloaded, so the
		// repository holds the new detail when the page is rebuilt.
		BookRepository.instance.parseBookDetail(result.data);
		BookMallActivity.dismissDialogs();
		activity.loadCurrentPage();
	}

	@Override
	public final  void onError() {
		BookMallActivity.dismissDialogs();
		page.goBack(activity);
	}
}
