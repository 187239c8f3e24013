/*
 * Holds the app-wide link to the download service and turns book actions into service calls.
 * onCreate clears expired cookies, sets up resources and the book directory, then binds
 * DownloadService. downloadService is the interface every download method calls, and only
 * addDownload checks it for null first. Each method catches RemoteException and prints it, so that
 * exception does not reach the caller.
 */
package renmelio.calvoto.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.Log;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;
import com.calvoto.util.CookieUtils;

import java.io.File;

import renmelio.calvoto.R;
import renmelio.calvoto.service.DSInterface;
import renmelio.calvoto.service.DownloadService;

public class RenmelioApplication extends Application {

	DSInterface downloadService;

	private ServiceConnection serviceConnection = new RenmelioServiceConnection(this);

	/**
	 * No null check here, so calling this before the service connects throws. Source type 6 adds a
	 * folder named after the id: id 123 gives .renmelio/<dir>/123/123.ks rather than
	 * .renmelio/<dir>/123.ks.
	 */
	public final void downloadBook(final Book book) {
		try {

			int activeCount = downloadService.getActiveCount();
			String externalFolder = "";
			if (BookStore.getBookSourceType(getContentResolver(), book.getBookId()) == Book.SOURCE_TYPE_ONLINE) {
				externalFolder = File.separator + book.getBookId();
			}

			// The save path is .renmelio/<bookContentDir>/<id><folder>.ks, resolved through
			// AppUtils. The current active count is passed with the new task, and then the task
			// for that id is resumed.
			String savepath = AppUtils.resolveFile(
					".renmelio" + File.separator + BookResources.bookContentDir + File.separator + book.getBookId()
							+ externalFolder + ".ks").getAbsolutePath();
			downloadService.addTask(savepath, book.getDownloadUrl(), activeCount);
			downloadService.resumeTask(book.getBookId());

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses the service task for this id.
	 */
	public final void cancelDownload(String bookId) {
		try {
			downloadService.pauseTask(bookId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public final void startDownload(String bookId, int index, boolean showDialog) {
		try {
			Log.w("3=====================================", "===========================" + index);
			Log.w("3=====================================", "=======================2222==" + showDialog);
			downloadService.startChapter(bookId, index, showDialog);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike downloadBook, this creates the content directory, and for online books the per-book
	 * folder, before building the same save path. It does nothing while downloadService is null.
	 */
	public final void addDownload(final Book book) {
		if (downloadService != null) {
			try {
				AppUtils.getOrCreateDir(".renmelio" + File.separator + BookResources.bookContentDir + File.separator);
				int activeCount = downloadService.getActiveCount();

				String externalFolder = "";
				if (BookStore.getBookSourceType(getContentResolver(), book.getBookId()) == Book.SOURCE_TYPE_ONLINE) {
					externalFolder = File.separator + book.getBookId();
					AppUtils.getOrCreateDir(".renmelio" + File.separator + BookResources.bookContentDir + File.separator
							+ book.getBookId() + File.separator);
				}

				String savepath = AppUtils.resolveFile(
						".renmelio" + File.separator + BookResources.bookContentDir + File.separator + book.getBookId()
								+ externalFolder + ".ks").getAbsolutePath();
				downloadService.addTask(savepath, book.getDownloadUrl(), activeCount);
				downloadService.resumeTask(book.getBookId());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pauses the service task for this book's id, the same call cancelDownload makes.
	 */
	public final void removeDownload(final Book book) {
		try {
			downloadService.pauseTask(book.getBookId());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Expired cookies are dropped and BookResources is initialized before the content
		// directory, whose path uses BookResources.bookContentDir, is created.
		CookieUtils.removeExpiredCookies(this);
		BookResources.initResources(this);
		// make dir for renmelio books.
		AppUtils.getOrCreateDir(".renmelio" + File.separator + BookResources.bookContentDir + File.separator);

		// BIND_AUTO_CREATE starts the service if it is not running. The connection object was
		// built with this application.
		bindService(new Intent(this, DownloadService.class), serviceConnection, BIND_AUTO_CREATE);

		// The default cover is decoded once and kept in a static field for reuse.
		BookResources.placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_book_cover);
	}
}
