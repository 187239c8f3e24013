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

	DSInterfaceProxy(IBinder paramIBinder) {
		this.remote = paramIBinder;
	}

	@Override
	public final int getStatus(int paramInt) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			// The token must match the descriptor the stub checks, or the call is refused.
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(paramInt);
			this.remote.transact(6, localParcel1, localParcel2, 0);
			// readException rethrows a failure raised on the service side before any result is
			// read.
			localParcel2.readException();
			int str = localParcel2.readInt();
			return str;
		} finally {
			// Both parcels go back to the pool even when transact or readException throws.
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void stopAll() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			this.remote.transact(1, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void cancelTask(String paramString) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(paramString);
			this.remote.transact(3, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	/**
	 * The boolean is sent as an int, 1 for true and 0 for false, since the parcel is written with
	 * writeInt.
	 */
	@Override
	public final void startChapter(String paramString, int paramInt, boolean paramBoolean) throws RemoteException {
		int i = 0;
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(paramString);
			localParcel1.writeInt(paramInt);
			if (paramBoolean)
				i = 1;
			localParcel1.writeInt(i);
			this.remote.transact(5, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void addTask(String paramString1, String paramString2, int paramInt) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(paramString1);
			localParcel1.writeString(paramString2);
			localParcel1.writeInt(paramInt);
			this.remote.transact(2, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final int getActiveCount() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			this.remote.transact(13, localParcel1, localParcel2, 0);
			localParcel2.readException();
			int i = localParcel2.readInt();
			return i;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final String getBookTitle(int paramInt) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(paramInt);
			this.remote.transact(7, localParcel1, localParcel2, 0);
			localParcel2.readException();
			String str = localParcel2.readString();
			return str;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void pauseTask(String paramString) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(paramString);
			this.remote.transact(4, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final int getChapterCount(int paramInt) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(paramInt);
			this.remote.transact(8, localParcel1, localParcel2, 0);
			localParcel2.readException();
			int i = localParcel2.readInt();
			return i;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void startNext() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			this.remote.transact(18, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void resumeTask(String paramString) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(paramString);
			this.remote.transact(14, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final String getBookPath(int paramInt) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(paramInt);
			this.remote.transact(9, localParcel1, localParcel2, 0);
			localParcel2.readException();
			String str = localParcel2.readString();
			return str;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void deleteTask(String paramString) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(paramString);
			this.remote.transact(15, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final String getUrl(int paramInt) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(paramInt);
			this.remote.transact(10, localParcel1, localParcel2, 0);
			localParcel2.readException();
			String str = localParcel2.readString();
			return str;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void setSource(String paramString) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(paramString);
			this.remote.transact(16, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final float getProgressOf(int paramInt) throws RemoteException {
		// The progress float is read as sent. No range is checked here.
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(paramInt);
			this.remote.transact(11, localParcel1, localParcel2, 0);
			localParcel2.readException();
			float f = localParcel2.readFloat();
			return f;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final void clearTask(String paramString) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeString(paramString);
			this.remote.transact(17, localParcel1, localParcel2, 0);
			localParcel2.readException();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public final long getTotalSize(int paramInt) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken("renmelio.calvoto.service.DSInterface");
			localParcel1.writeInt(paramInt);
			this.remote.transact(12, localParcel1, localParcel2, 0);
			localParcel2.readException();
			long str = localParcel2.readLong();
			return str;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}
}
