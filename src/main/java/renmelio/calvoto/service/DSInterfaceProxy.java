/*
 * Client-side binder proxy for DSInterface, in which each interface method except asBinder makes
 * one synchronous call to the remote binder. Every call follows the same steps: write the
 * interface token and the arguments into a pooled request Parcel, transact with the matching code
 * from DSInterfaceStub and flag 0 so the caller waits, rethrow any exception written into the
 * reply, read the result, and recycle both Parcels in finally. The receiving side must read the
 * arguments in the order written and must write the result with the matching type.
 */
package renmelio.calvoto.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class DSInterfaceProxy implements DSInterface {

	/**
	 * The binder handed in at construction; every transaction goes through it, and asBinder gives
	 * it back.
	 */
	private IBinder remote;

	DSInterfaceProxy(IBinder remote) {
		this.remote = remote;
	}

	/**
	 * Sends the task index as an int and reads the status back as an int.
	 */
	@Override
	public final int getStatus(int taskIndex) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			// This descriptor lets the receiving side check which interface the call is meant for,
			// and every method writes the same string.
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getStatus, localParcel1, localParcel2, 0);
			// This must run before reading the result: it turns an exception from the remote side
			// into one thrown here, so the int below is read only on success.
			localParcel2.readException();
			return localParcel2.readInt();
		} finally {
			// Recycling in finally returns both Parcels to the pool even when transact or
			// readException throws.
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Carries no arguments beyond the token and has no result.
	 */
	@Override
	public final void stopAll() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			this.remote.transact(DSInterfaceStub.TRANSACTION_stopAll, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * The book id is the only argument, and the reply holds nothing but a possible exception.
	 */
	@Override
	public final void cancelTask(String bookId) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_cancelTask, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void startChapter(String bookId, int index, boolean showDialog) throws RemoteException {
		// showDialog travels as an int, with true sent as 1 and false as the initial 0, and the
		// reading side must decode it the same way.
		int showDialogValue = 0;
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(bookId);
			localParcel1.writeInt(index);
			if (showDialog)
				showDialogValue = 1;
			localParcel1.writeInt(showDialogValue);
			this.remote.transact(DSInterfaceStub.TRANSACTION_startChapter, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Writes filePath, url and activeCount in that order, and the stub must read them in the same
	 * order.
	 */
	@Override
	public final void addTask(String filePath, String url, int activeCount) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(filePath);
			localParcel1.writeString(url);
			localParcel1.writeInt(activeCount);
			this.remote.transact(DSInterfaceStub.TRANSACTION_addTask, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Returns the wrapped binder itself without any transaction.
	 */
	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	/**
	 * Takes no arguments, and the reply carries one int.
	 */
	@Override
	public final int getActiveCount() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			this.remote.transact(DSInterfaceStub.TRANSACTION_getActiveCount, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return localParcel2.readInt();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Sends the task index and reads one string from the reply.
	 */
	@Override
	public final String getBookTitle(int taskIndex) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getBookTitle, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return localParcel2.readString();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Pause, resume, cancel, delete and clear each send only a book id, and what each one does is
	 * decided on the receiving side.
	 */
	@Override
	public final void pauseTask(String bookId) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_pauseTask, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Has the same shape as getStatus: an int index goes in and an int count comes out.
	 */
	@Override
	public final int getChapterCount(int taskIndex) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getChapterCount, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return localParcel2.readInt();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Like stopAll, this is a bare call that carries only the token.
	 */
	@Override
	public final void startNext() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			this.remote.transact(DSInterfaceStub.TRANSACTION_startNext, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void resumeTask(String bookId) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_resumeTask, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Has the same shape as getBookTitle: an int index goes in and a string comes out.
	 */
	@Override
	public final String getBookPath(int taskIndex) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getBookPath, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return localParcel2.readString();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void deleteTask(String bookId) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_deleteTask, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Also takes an index and returns a string.
	 */
	@Override
	public final String getUrl(int taskIndex) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getUrl, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return localParcel2.readString();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Sends a single string and expects no result.
	 */
	@Override
	public final void setSource(String source) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(source);
			this.remote.transact(DSInterfaceStub.TRANSACTION_setSource, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * The result is read as a float, so the reply must carry a float at this position.
	 */
	@Override
	public final float getProgressOf(int taskIndex) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getProgressOf, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return localParcel2.readFloat();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * DownloadService calls clearTask on its local binder right after addTask for books whose
	 * isStatusThree holds.
	 */
	@Override
	public final void clearTask(String bookId) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_clearTask, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * Reads a long, so sizes beyond the int range come through whole.
	 */
	@Override
	public final long getTotalSize(int taskIndex) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getTotalSize, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return localParcel2.readLong();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}
}
