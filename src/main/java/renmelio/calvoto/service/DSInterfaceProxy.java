package renmelio.calvoto.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the DSInterface binder. Each call writes the interface token, then its arguments
 * in a fixed order, and sends a fixed transaction code. The receiving stub must read the same
 * order and map the same codes: 1 stopAll, 2 addTask, 3 cancelTask, 4 pauseTask, 5 startChapter, 6
 * getStatus, 7 getBookTitle, 8 getChapterCount, 9 getBookPath, 10 getUrl, 11 getProgressOf, 12
 * getTotalSize, 13 getActiveCount, 14 resumeTask, 15 deleteTask, 16 setSource, 17 clearTask, 18
 * startNext.
 */
final class DSInterfaceProxy implements DSInterface {

	private IBinder remote;

	DSInterfaceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final int getStatus(int taskIndex) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must match the descriptor the stub checks, or the call is refused.
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getStatus, data, reply, 0);
			// readException rethrows a failure raised on the service side before any result is
			// read.
			reply.readException();
			return reply.readInt();
		} finally {
			// Both parcels go back to the pool even when transact or readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void stopAll() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			this.remote.transact(DSInterfaceStub.TRANSACTION_stopAll, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void cancelTask(String bookId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_cancelTask, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * The boolean is sent as an int, 1 for true and 0 for false, since the parcel is written with
	 * writeInt.
	 */
	@Override
	public final void startChapter(String bookId, int index, boolean showDialog) throws RemoteException {
		int showDialogValue = 0;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeString(bookId);
			data.writeInt(index);
			if (showDialog)
				showDialogValue = 1;
			data.writeInt(showDialogValue);
			this.remote.transact(DSInterfaceStub.TRANSACTION_startChapter, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void addTask(String filePath, String url, int activeCount) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeString(filePath);
			data.writeString(url);
			data.writeInt(activeCount);
			this.remote.transact(DSInterfaceStub.TRANSACTION_addTask, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final int getActiveCount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			this.remote.transact(DSInterfaceStub.TRANSACTION_getActiveCount, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getBookTitle(int taskIndex) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getBookTitle, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void pauseTask(String bookId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_pauseTask, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final int getChapterCount(int taskIndex) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getChapterCount, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void startNext() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			this.remote.transact(DSInterfaceStub.TRANSACTION_startNext, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void resumeTask(String bookId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_resumeTask, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getBookPath(int taskIndex) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getBookPath, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void deleteTask(String bookId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_deleteTask, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final String getUrl(int taskIndex) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getUrl, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void setSource(String source) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeString(source);
			this.remote.transact(DSInterfaceStub.TRANSACTION_setSource, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final float getProgressOf(int taskIndex) throws RemoteException {
		// The progress float is read as sent. No range is checked here.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getProgressOf, data, reply, 0);
			reply.readException();
			return reply.readFloat();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void clearTask(String bookId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeString(bookId);
			this.remote.transact(DSInterfaceStub.TRANSACTION_clearTask, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final long getTotalSize(int taskIndex) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			data.writeInt(taskIndex);
			this.remote.transact(DSInterfaceStub.TRANSACTION_getTotalSize, data, reply, 0);
			reply.readException();
			return reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
