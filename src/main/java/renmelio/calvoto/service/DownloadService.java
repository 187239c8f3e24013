/*
 * Bound service that runs book downloads. Binding queues a task for every unfinished shelf book
 * not yet queued, then starts the next task, and returns the binder that clients use to control
 * the queue. The observers use its maps, showToast and sendDownloadBroadcast to report back.
 */
package renmelio.calvoto.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadService extends Service {

	/**
	 * Keyed by book id, and onBind skips any book already present here.
	 */
	Map queuedBooks = new HashMap();
	final DSInterfaceStub binder = new DownloadServiceBinder(this);

	Map downloadingBooks = new HashMap();
	/**
	 * Hold the book ids of online books and of other books being downloaded, and the observers
	 * remove an id when its download finishes.
	 */
	Map downloadingSerials = new HashMap();

	/** Toasts asked for on a download thread are shown from the main thread. */
	final Handler handler = new Handler(Looper.getMainLooper());

	final void showToast(String text, int duration) {
		handler.post(new DownloadToast(getApplicationContext(), text, duration));
	}

	/**
	 * Sends dlcomplete false, the counterpart of the true value that the chapter observer sends on
	 * success.
	 */
	public final void sendDownloadBroadcast(String bookId) {
		Intent intent = new Intent("com.calvoto.mBroadcastReceiver");
		intent.putExtra("bookid", bookId);
		intent.putExtra("dlcomplete", false);
		this.getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Iterator iterator = BookStore
				.getUnfinishedShelfBooks(getContentResolver()).iterator();
		while (iterator.hasNext()) {
			Book book = (Book) iterator.next();
			if (!queuedBooks.containsKey(book.getBookId())) {
				// Online books get an extra folder named by the id, so book 123 maps to 123/123.ks
				// when online and to 123.ks otherwise.
				String serialDir = "";
				if (BookStore.getBookSourceType(getContentResolver(),
						book.getBookId()) == Book.SOURCE_TYPE_ONLINE) {
					serialDir = new StringBuilder(String.valueOf(File.separator))
							.append(book.getBookId()).toString();
				}
				String filePath = AppUtils.resolveFile(".renmelio" + File.separator
						+ BookResources.bookContentDir + File.separator
						+ book.getBookId() + serialDir + ".ks").getAbsolutePath();
				try {
					// These calls go straight to the local stub rather than through a proxy.
					binder.addTask(filePath, book.getDownloadUrl(), 88);
					if (book.isStatusThree()) {
						binder.clearTask(book.getBookId());
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// The first queued book that was not stopped starts now.
		try {
			binder.startNext();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return binder;
	}
}
