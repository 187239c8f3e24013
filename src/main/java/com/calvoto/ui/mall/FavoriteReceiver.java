package com.calvoto.ui.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ReadingActivity;

/**
 * Reopens the reader when a download-complete broadcast arrives.
 */
final class FavoriteReceiver extends BroadcastReceiver {

	private static String bookId = "";
	private static FavoriteReceiver instance = null;
	private static BookMallActivity activity;

	public static void register(Context context, String bid,
			BookMallActivity atv) {
		// Registers at most once, on the application context so it outlives the activity; each call
		// keeps the newest activity and the book id being opened.
		activity = atv;
		bookId = bid;
		if (instance == null && context != null) {
			instance = new FavoriteReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.calvoto.mBroadcastReceiver");
			// From API 33 a runtime receiver must declare whether it is exported; here it is not,
			// so only this app's broadcasts arrive.
			if (Build.VERSION.SDK_INT >= 33) {
				context.getApplicationContext().registerReceiver(instance, intentFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.getApplicationContext().registerReceiver(instance, intentFilter);
			}
		}
	}

	@Override
	public final void onReceive(Context arg0, Intent intent) {
		BookMallActivity.dismissDialogs();
		// Only a completed download of the book being opened opens the reader.
		boolean completed = intent.getBooleanExtra("dlcomplete", false);
		String bookid = intent.getStringExtra("bookid");
		if (completed && bookId.equals(bookid)) {
			activity.loadCurrentPage();
			Intent intent2 = new Intent(activity, ReadingActivity.class);
			intent2.putExtra("BOOK_INTERNAL_ID", bookid);
			activity.startActivity(intent2);
		}
	}
}
