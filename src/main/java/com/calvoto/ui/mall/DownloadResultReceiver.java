/*
 * Broadcast receiver for download results, kept as one static instance that is registered for a
 * single app-specific action. When a broadcast reports completion, it reloads the stored mall
 * activity's page and opens the reader for the book id carried in the intent. Other broadcasts
 * only dismiss dialogs.
 */
package com.calvoto.ui.mall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.ReadingActivity;

public final class DownloadResultReceiver extends BroadcastReceiver {

	private static String bookId = "";
	/**
	 * A non-null instance means registered, and activity is the one that unregister must match.
	 */
	private static DownloadResultReceiver instance = null;
	private static BookMallActivity activity;

	public static void register(Context context, String downloadBookId,
			BookMallActivity mallActivity) {
		// Registers once per mall activity: later calls are ignored and keep the first activity and
		// book id until unregister.
		if (instance == null && context != null) {
			activity = mallActivity;
			bookId = downloadBookId;
			instance = new DownloadResultReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.calvoto.mBroadcastReceiver");
			// From API 33 a runtime-registered receiver must declare whether it is exported. This
			// one is not, so other apps' broadcasts do not reach it.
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
		// A call from any context other than the registering activity leaves the receiver in
		// place.
		if (instance != null && activity == context) {
			context.unregisterReceiver(instance);
			instance = null;
			activity = null;
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		BookMallActivity.dismissDialogs();
		// A missing or false completion flag only dismisses the dialogs.
		boolean completed = intent.getBooleanExtra("dlcomplete", false);
		if (completed) {
			activity.loadCurrentPage();
			String bookid = intent.getStringExtra("bookid");
			Intent readerIntent = new Intent(activity, ReadingActivity.class);
			readerIntent.putExtra("BOOK_INTERNAL_ID", bookid);
			activity.startActivity(readerIntent);
		}
	}
}
