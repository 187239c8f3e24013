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
import java.util.List;
import java.util.Map;

/**
 * Binding rebuilds the download queue from the shelf books that are not finished.
 */
public class DownloadService extends Service {

	Map queuedBooks = new HashMap();
	final DSInterfaceStub binder = new DownloadServiceBinder(this);

	Map downloadingBooks = new HashMap();
	Map downloadingSerials = new HashMap();

	/** Toasts asked for on a download thread are shown from the main thread. */
	final Handler handler = new Handler(Looper.getMainLooper());

	final void showToast(String text, int duration) {
		handler.post(new DownloadToast(getApplicationContext(), text, duration));
	}

	public final void sendDownloadBroadcast(String bookId) {
		Intent intent = new Intent("com.calvoto.mBroadcastReceiver");
		intent.putExtra("bookid", bookId);
		intent.putExtra("dlcomplete", false);
		this.getApplicationContext().sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		List localList = BookStore
				.getUnfinishedShelfBooks(getContentResolver());
		Iterator iterator = localList.iterator();
		while (iterator.hasNext()) {
			Book localBook = (Book) iterator.next();
			// Books already queued are skipped, so a rebind does not add them twice.
			if (!queuedBooks.containsKey(localBook.getBookId())) {
				String tFDir = "";
				int i = BookStore.getBookSourceType(getContentResolver(),
						localBook.getBookId());
				// Source type 6 stores content in a subfolder named after the book id, e.g.
				// ".../123/123.ks" instead of ".../123.ks".
				if (i == 6) {
					tFDir = new StringBuilder(String.valueOf(File.separator))
							.append(localBook.getBookId()).toString();
				}
				String str = AppUtils.resolveFile(".renmelio" + File.separator
						+ BookResources.bookContentDir + File.separator
						+ localBook.getBookId() + tFDir + ".ks").getAbsolutePath();
				try {
					binder.addTask(str, localBook.getDownloadUrl(), 88);
					// The task is added even for stopped books and then cleared, so it is known to
					// the binder but does not run.
					if (localBook.isStatusThree()) {
						binder.clearTask(localBook.getBookId());
					}
				} catch (RemoteException localRemoteException) {
					// A failure on one book is only logged, and the loop goes on with the rest.
					localRemoteException.printStackTrace();
				}
			}
		}
		// The first queued book that was not stopped starts now.
		try {
			binder.startNext();
		} catch (RemoteException localRemoteException) {
			localRemoteException.printStackTrace();
		}
		return binder;
	}
}
