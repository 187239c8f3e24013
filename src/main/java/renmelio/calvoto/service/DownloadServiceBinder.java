package renmelio.calvoto.service;

import android.os.RemoteException;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The download service's binder. Whole-book tasks are kept in service.queuedBooks under their
 * book id (the file stem); one runs at a time, the others wait (state -1) until startNext. Chapters
 * of a serial and follow-up ("追读") downloads go through their requests and callbacks.
 */
final class DownloadServiceBinder extends DSInterfaceStub {

	DownloadService service;
	private String source = "";

	DownloadServiceBinder(DownloadService service) {
		this.service = service;
	}

	private DownloadTask getTask(String bookId) {
		return (DownloadTask) service.queuedBooks.get(bookId);
	}

	/** Tasks in queue order, copied so the download thread may change the map meanwhile. */
	private List tasks() {
		return new ArrayList(service.queuedBooks.values());
	}

	private DownloadTask getTask(int taskIndex) {
		// A taskIndex outside the current queue throws IndexOutOfBoundsException.
		return (DownloadTask) tasks().get(taskIndex);
	}

	/**
	 * A new task for the same file: it reads the length already on disk, so it goes on with a Range
	 * request from there.
	 */
	private DownloadTask renewTask(DownloadTask task) throws RemoteException {
		try {
			DownloadTask fresh = new DownloadTask(task.getFilePath(), new URL(task.getUrl()), 0);
			fresh.addObserver(new DownloadObserver(service));
			// Same file path, so same bookId. put replaces the old task object in the map.
			service.queuedBooks.put(fresh.bookId, fresh);
			return fresh;
		} catch (MalformedURLException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public synchronized void stopAll() throws RemoteException {
		List list = tasks();
		for (int i = 0; i < list.size(); i++) {
			DownloadTask task = (DownloadTask) list.get(i);
			// Only running (0) or waiting (-1) tasks are paused. Tasks in other states are left
			// untouched.
			if (task.getState() == 0 || task.getState() == -1) {
				task.pause();
			}
		}
	}

	/**
	 * activeCount is the caller's count of running tasks: with none running the task starts at once,
	 * otherwise it waits for startNext. A task already running for the book is kept.
	 */
	public synchronized void addTask(String filePath, String url, int activeCount) throws RemoteException {
		DownloadTask task;
		try {
			task = new DownloadTask(filePath, new URL(url), activeCount);
		} catch (MalformedURLException e) {
			throw new RemoteException(e.getMessage());
		}
		DownloadTask old = getTask(task.bookId);
		// Only a running task is kept. Any other task for the same book is replaced by the new
		// one.
		if (old != null && old.getState() == 0) {
			return;
		}
		// The book's folder ("<id>/" for source type 6) must exist, as RandomAccessFile does not
		// create it.
		new File(filePath).getParentFile().mkdirs();
		task.addObserver(new DownloadObserver(service));
		service.queuedBooks.put(task.bookId, task);
		// With any task running, the new one stays waiting until startNext.
		if (activeCount == 0) {
			task.start();
		}
	}

	public synchronized void cancelTask(String bookId) throws RemoteException {
		DownloadTask task = getTask(bookId);
		if (task != null) {
			// Removed before startNext below, so the scan of the map cannot start this task again.
			service.queuedBooks.remove(bookId);
			task.cancel();
			startNext();
		}
	}

	public synchronized void pauseTask(String bookId) throws RemoteException {
		DownloadTask task = getTask(bookId);
		if (task != null && (task.getState() == 0 || task.getState() == -1)) {
			task.pause();
			startNext();
		}
	}

	/** Runs a paused, stopped or failed task again, or queues it while another one runs. */
	public synchronized void resumeTask(String bookId) throws RemoteException {
		DownloadTask task = getTask(bookId);
		// An unknown or already running task is left alone.
		if (task == null || task.getState() == 0) {
			return;
		}
		// A waiting task is reused as is. Any other state gets a new task object that continues
		// from the bytes on disk.
		if (task.getState() != -1) {
			task = renewTask(task);
		}
		// Starts only when nothing else runs, keeping one download at a time.
		if (getActiveCount() == 0) {
			task.start();
		}
	}

	/**
	 * A serial (source type 6) gets chapter index, "<id>/<id>.ks" for chapter 1 and
	 * "<id>/00<id>00<n>.ks" after it; any other book gets the chapters after its first index
	 * chapters as "<id>.ks", which DownloadCompleteObserver merges into the book.
	 */
	public void startChapter(String bookId, int index, boolean showDialog) throws RemoteException {
		if (BookStore.getBookSourceType(service.getContentResolver(), bookId) == Book.SOURCE_TYPE_ONLINE) {
			AppUtils.getOrCreateDir(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + bookId
					+ File.separator);
			new DownloadRequest(this, new ChapterDownloadCallback(this, bookId, index, showDialog), bookId, "content", index)
					.execute();
		} else {
			AppUtils.getOrCreateDir(".renmelio" + File.separator + BookResources.bookContentDir + File.separator);
			new TaskRequest(this, new BookFileCallback(this, bookId), bookId, index).execute();
		}
	}

	public synchronized void deleteTask(String bookId) throws RemoteException {
		DownloadTask task = getTask(bookId);
		if (task != null) {
			// cancelTask also drops the task from the map and starts the next one. The file is
			// deleted afterwards.
			cancelTask(bookId);
			new File(task.getFilePath()).delete();
		}
	}

	public int getStatus(int taskIndex) throws RemoteException {
		return getTask(taskIndex).getState();
	}

	public String getBookTitle(int taskIndex) throws RemoteException {
		return BookStore.getBookName(service.getContentResolver(), getTask(taskIndex).bookId);
	}

	public int getChapterCount(int taskIndex) throws RemoteException {
		Book book = BookStore.queryShelfBook(service.getContentResolver(), getTask(taskIndex).bookId);
		return book == null ? 0 : book.getChapters();
	}

	public String getUrl(int taskIndex) throws RemoteException {
		return getTask(taskIndex).getUrl();
	}

	public String getBookPath(int taskIndex) throws RemoteException {
		return getTask(taskIndex).getFilePath();
	}

	public float getProgressOf(int taskIndex) throws RemoteException {
		return getTask(taskIndex).getProgress();
	}

	public void setSource(String source) throws RemoteException {
		this.source = source;
	}

	public long getTotalSize(int taskIndex) throws RemoteException {
		return getTask(taskIndex).getTotalSize();
	}

	/** Keeps the task known to the service but stops it from running until it is resumed. */
	public synchronized void clearTask(String bookId) throws RemoteException {
		DownloadTask task = getTask(bookId);
		// Tasks in state 1 are not paused.
		if (task != null && task.getState() != 1) {
			task.pause();
		}
	}

	public synchronized int getActiveCount() throws RemoteException {
		int count = 0;
		List list = tasks();
		for (int i = 0; i < list.size(); i++) {
			if (((DownloadTask) list.get(i)).getState() == 0) {
				count++;
			}
		}
		return count;
	}

	/** Starts the first waiting task when none is running. */
	public synchronized void startNext() throws RemoteException {
		// Keeps at most one running task.
		if (getActiveCount() > 0) {
			return;
		}
		List list = tasks();
		for (int i = 0; i < list.size(); i++) {
			DownloadTask task = (DownloadTask) list.get(i);
			if (task.getState() == -1) {
				task.start();
				return;
			}
		}
	}
}
