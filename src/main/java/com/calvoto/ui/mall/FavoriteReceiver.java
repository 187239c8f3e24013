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
public final class FavoriteReceiver extends BroadcastReceiver {

	private static String bookId = "";
	private static FavoriteReceiver instance = null;
	private static BookMallActivity activity;

	public static void register(Context context, String bid,
			BookMallActivity atv) {
		// Registers once per mall activity: later calls are ignored and keep the first activity and
		// book id until unregister.
		if (instance == null && context != null) {
			activity = atv;
			bookId = bid;
			instance = new FavoriteReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.calvoto.mBroadcastReceiver");
			// From API 33 a runtime receiver must declare whether it is exported; here it is not,
			// so only this app's broadcasts arrive.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(instance, intentFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(instance, intentFilter);
			}
		}
	}

	/** The mall activity is going away; the next one registers afresh. */
	public static void unregister(Context context) {
		if (instance != null && activity == context) {
			context.unregisterReceiver(instance);
			instance = null;
			activity = null;
		}
	}

	@Override
	public final void onReceive(Context arg0, Intent intent) {
		BookMallActivity.dismissDialogs();
		// Only a completed download opens the reader, using the book id carried in the broadcast.
		boolean completed = intent.getBooleanExtra("dlcomplete", false);
		if (completed) {
			activity.loadCurrentPage();
			String bookid = intent.getStringExtra("bookid");
			Intent intent2 = new Intent(activity, ReadingActivity.class);
			intent2.putExtra("BOOK_INTERNAL_ID", bookid);
			activity.startActivity(intent2);
		}
	}
}
