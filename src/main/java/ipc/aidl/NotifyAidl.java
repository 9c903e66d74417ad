/*
 * Binder interface for posting a message string and fetching the collected messages as a string
 * array, with a server stub and client proxy in the AIDL-generated pattern. asInterface picks
 * between the local stub and a NotifyAidlProxy. The proxy marshals its arguments after the
 * interface token, calls transact and unmarshals the reply. On the stub side, onTransact reads the
 * same fields in the same order, calls postNotify or getMessages and writes the result. The write
 * order on one side must mirror the read order on the other, or values are read from the wrong
 * position in the parcel.
 */
package ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * INotifyAidlService 的 AIDL 接口
 */

public interface NotifyAidl extends IInterface{

    abstract class NotifyAidlStub extends Binder implements NotifyAidl {

        private static final String DESCRIPTOR = "com.lanlerio.library.INotifyAidlService";

        /**
         * The codes start at FIRST_CALL_TRANSACTION so they stay out of the range kept for system
         * codes such as INTERFACE_TRANSACTION; the proxy sends exactly these values.
         */
        static final int TRANSACTION_postNotify = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getMessages = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public NotifyAidlStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static NotifyAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // Same-process callers get the stub itself; anything else, including a local
                // object of another type, is wrapped in a proxy around the raw binder.
                return (iin != null && iin instanceof NotifyAidl ? (NotifyAidl) iin : new NotifyAidlProxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static NotifyAidl getDefault() {
            return NotifyAidlProxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_postNotify:
                    data.enforceInterface(DESCRIPTOR);
                    // The string is read right after the token because postNotify in the proxy
                    // writes content immediately after writeInterfaceToken; a null argument
                    // arrives as null.
                    String message = data.readString();

                    this.postNotify(message);

                    reply.writeNoException();
                    return true;

                case TRANSACTION_getMessages:
                    data.enforceInterface(DESCRIPTOR);

                    String[] listMsg = this.getMessages();

                    // The no-exception marker goes first and the array after it, matching the
                    // proxy, which calls readException and then createStringArray.
                    reply.writeNoException();
                    reply.writeStringArray(listMsg);
                    return true;
            }
            // Unrecognised codes go to Binder, which returns false for any it does not handle
            // itself.
            return super.onTransact(code, data, reply, flags);
        }

        private static class NotifyAidlProxy implements NotifyAidl {

            private IBinder remote;

            NotifyAidlProxy(IBinder obj){
                this.remote = obj;
            }

            /**
             * This is consulted only when transact returns false and this static is non-null.
             */
            public static NotifyAidl defaultImpl;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String[] getMessages() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // This stays null if the stub returned a null array, since createStringArray reads
                // a written null back as null.
                String[] result = null;
                try {
                    data.writeInterfaceToken(NotifyAidlStub.DESCRIPTOR);

                    boolean status = this.remote.transact(NotifyAidlStub.TRANSACTION_getMessages, data, reply, 0);

                    if (!status && NotifyAidlStub.getDefault() != null) {
                        // The call is delegated only when transact reports the code unhandled and
                        // a default is set; the finally block still recycles both parcels before
                        // the delegated result is returned.
                        return NotifyAidlStub.getDefault().getMessages();
                    }
                    reply.readException();
                    result = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void postNotify(String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(NotifyAidlStub.DESCRIPTOR);

                    // Exactly one string follows the token, which is all the stub reads for this
                    // code.
                    data.writeString(content);

                    boolean status = this.remote.transact(NotifyAidlStub.TRANSACTION_postNotify, data, reply, 0);

                    if (!status && NotifyAidlStub.getDefault() != null) {
                        NotifyAidlStub.getDefault().postNotify(content);
                        return;
                    }

                    // There is no return value to read, so only a remote exception, if any, is
                    // rethrown here.
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * post notification message
     *
     * @param message message
     * @throws RemoteException remote exception
     */
    void postNotify(String message) throws RemoteException;

    /**
     * all notification message
     *
     * @return notification messages array
     * @throws RemoteException remote exception
     */
    String[] getMessages() throws RemoteException;

}
