/*
 * Receiving side of the download service's binder interface. A concrete subclass supplies the
 * DSInterface methods, and onTransact turns each incoming transaction code into a call of the
 * matching one. Arguments are read from the data parcel in the order the sender wrote them. Each
 * method reply holds a no-exception marker followed by any return value. asInterface hands callers
 * the local object when the binder lives in the same process, and a DSInterfaceProxy otherwise.
 */
package renmelio.calvoto.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DSInterfaceStub extends Binder implements DSInterface {
   /**
    * Interface token checked by enforceInterface on every method call; both sides must use the
    * same value or the calls are rejected.
    */
   private final static String DESCRIPTOR = "renmelio.calvoto.service.DSInterface";

   public DSInterfaceStub() {
        // Registers this object under the descriptor so queryLocalInterface in the same process
        // returns it directly.
        attachInterface(this, DESCRIPTOR);
    }

   /**
    * A null binder yields null. A local binder whose interface is a DSInterface is used directly,
    * with no parceling. Any other binder is wrapped in a DSInterfaceProxy that sends transactions.
    */
   public static DSInterface asInterface(IBinder obj) {
        if ((obj==null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin!=null)&&(iin instanceof DSInterface))) {
            return ((DSInterface)iin);
        }
        return new DSInterfaceProxy(obj);
    }

    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns true for each handled code, telling the binder framework the reply parcel is filled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers the framework's interface query with the descriptor, without a token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_stopAll: {
                // enforceInterface throws SecurityException when the caller's token differs from
                // the descriptor, so the method below is never reached.
                data.enforceInterface(DESCRIPTOR);
                this.stopAll();
                // Void methods write nothing after the marker; the caller only checks it for an
                // exception.
                reply.writeNoException();

                return true;
            }
            case TRANSACTION_addTask: {
                // Arguments are read in the order filePath, url, activeCount, which must match the
                // proxy's write order.
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                this.addTask(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancelTask: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                // A null string from the caller is read back as null and passed on unchanged.
                _arg0 = data.readString();
                this.cancelTask(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_pauseTask: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.pauseTask(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resumeTask: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.resumeTask(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startChapter: {
              data.enforceInterface(DESCRIPTOR);
              String _arg0;
              _arg0 = data.readString();
              int _arg1;
              _arg1 = data.readInt();
              boolean _arg2;
              // Booleans travel as ints; any nonzero value becomes true.
              _arg2 = (0!=data.readInt());
              this.startChapter(_arg0, _arg1, _arg2);
              reply.writeNoException();
              return true;
          }
            case TRANSACTION_deleteTask: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.deleteTask(_arg0);
                reply.writeNoException();
                return true;
            }
            // Index queries read one int argument and reply with the marker, then the result; e.g.
            // getStatus(2) replies with the marker and then the status int.
            case TRANSACTION_getStatus: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _result = this.getStatus(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getBookTitle: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _result = this.getBookTitle(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getChapterCount: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _result = this.getChapterCount(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getBookPath: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _result = this.getBookPath(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getUrl: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _result = this.getUrl(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            // The progress is written with writeFloat, so the sender has to read it with readFloat
            // or the reply is misread.
            case TRANSACTION_getProgressOf: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                float _result = this.getProgressOf(_arg0);
                reply.writeNoException();
                reply.writeFloat(_result);
                return true;
            }
            case TRANSACTION_getTotalSize: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                long _result = this.getTotalSize(_arg0);
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            // getActiveCount, like stopAll and startNext, reads no argument after the token.
            case TRANSACTION_getActiveCount: {
              data.enforceInterface(DESCRIPTOR);
              int _result = this.getActiveCount();
              reply.writeNoException();
              reply.writeInt(_result);
              return true;
          }
            case TRANSACTION_clearTask: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.clearTask(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startNext: {
              data.enforceInterface(DESCRIPTOR);
              this.startNext();
              reply.writeNoException();
              return true;
          }
            // Case order in the switch is free; only the code values below must match the sender.
            case TRANSACTION_setSource: {
              data.enforceInterface(DESCRIPTOR);
              String _arg0;
              _arg0 = data.readString();
              this.setSource(_arg0);
              reply.writeNoException();
              return true;
          }
        }
        // Unknown codes fall to Binder's default handling, which returns false for unrecognised
        // call codes.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Codes run from FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 17, one per interface
     * method and all distinct. The sender must use the same numbers, so renumbering or reusing a
     * code routes calls to the wrong method.
     */
    static final int TRANSACTION_pauseTask = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_addTask = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getActiveCount = (IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_getBookPath = (IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_getBookTitle = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getChapterCount = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getProgressOf = (IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_cancelTask = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_startChapter = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_deleteTask = (IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getUrl = (IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_resumeTask = (IBinder.FIRST_CALL_TRANSACTION + 13);
    /**
     * stopAll holds the base code itself, offset 0.
     */
    static final int TRANSACTION_stopAll = (IBinder.FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_clearTask = (IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_getTotalSize = (IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_setSource = (IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_startNext = (IBinder.FIRST_CALL_TRANSACTION + 17);
}
