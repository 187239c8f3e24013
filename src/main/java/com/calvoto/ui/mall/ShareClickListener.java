/*
 * Starts sharing the page's current book. Its id is saved as a preference first, so it is in place
 * whichever screen opens next. The share screen opens when a userKey preference exists and the
 * authorize screen opens when it is null.
 */
package com.calvoto.ui.mall;

import android.content.Intent;
import android.view.View;

import renmelio.calvoto.ui.activity.AuthorizeActivity;
import renmelio.calvoto.ui.activity.BlogShareActivity;

import com.calvoto.util.AppPreferences;

final class ShareClickListener implements View.OnClickListener {
	private BookMallPage page;

	ShareClickListener(BookMallPage page) {
		this.page = page;
	}

	@Override
	public final  void onClick(View arg0) {
		// 记录当前book，然后跳转
		AppPreferences.getInstance().savePreference(
				page.activity, "share_book_id", page.bookId);
		AppPreferences prefs = AppPreferences
				.getInstance();
		Object user = prefs.getPreference(page.activity,
				"userKey");

		Intent intent = null;
		// 获取当前登录用户，有登录用户，则跳转到分享界面、否则跳转到登录界面
		if (null == user) {
			// 跳转到登录界面
			intent = new Intent();
			intent.setClass(page.activity, AuthorizeActivity.class);
			page.activity.startActivity(intent);
		} else {
			// 跳转到分享界面
			intent = new Intent();
			intent.setClass(page.activity,
					BlogShareActivity.class);
			page.activity.startActivity(intent);
		}
	}
}
