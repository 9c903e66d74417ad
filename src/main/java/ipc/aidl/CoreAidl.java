/*
 * Declares a two-call binder interface, refresh and unsubscribe, together with its server-side
 * stub and client-side proxy, in the pattern the AIDL tool generates. A service subclasses
 * CoreAidlStub and implements both methods. A client passes the IBinder it receives to
 * asInterface, which returns the stub itself when caller and service share a process and otherwise
 * wraps the binder in a CoreAidlProxy. Each proxy call writes the interface token into a Parcel
 * and sends it with transact. The stub's onTransact checks that token, runs the method and writes
 * an exception-free reply, so both sides must agree on DESCRIPTOR and the transaction codes.
 */
package ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ICoreAidlInterface 的 AIDL 接口
 */

public interface CoreAidl extends IInterface {

    /**
     * 事务 1
     *
     * @throws RemoteException remote exception
     */
    public void refresh() throws RemoteException;

    /**
     * 注销
     *
     * @throws RemoteException remote exception
     */
    public abstract void unsubscribe() throws RemoteException;

    abstract class CoreAidlStub extends Binder implements CoreAidl {
        /**
         * The proxy writes this token and enforceInterface checks it; a client and a service built
         * with different values fail every call with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.lanlerio.library.ICoreAidlInterface";
        /**
         * Both ends must use the same numbers; a code the stub does not recognise falls through to
         * Binder.onTransact instead of reaching either method.
         */
        static final int TRANSACTION_refresh = 1;
        static final int TRANSACTION_unsubscribe = 2;

        public CoreAidlStub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it,
            // so same-process callers call the stub directly without parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static CoreAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local object under the same descriptor that is not a CoreAidl is not cast;
                // every non-matching result gets a proxy around the raw binder.
                return (iin != null && iin instanceof CoreAidl ? (CoreAidl) iin : new CoreAidlProxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static CoreAidl getDefault() {
            return CoreAidlProxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This is the standard descriptor query, and it is answered without
                // enforceInterface because the caller is asking which interface this is.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_refresh:
                    data.enforceInterface(DESCRIPTOR);
                    refresh();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_unsubscribe:
                    data.enforceInterface(DESCRIPTOR);
                    this.unsubscribe();
                    reply.writeNoException();
                    return true;
            }
            // Binder handles the system transaction codes here and returns false for anything
            // else.
            return super.onTransact(code, data, reply, flags);
        }

        private static class CoreAidlProxy implements CoreAidl {

            private IBinder remote;

            CoreAidlProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * This is used only when transact returns false and this static is non-null; the proxy
             * then calls it instead of reading the reply.
             */
            public static CoreAidl defaultImpl;

            @Override
            public void refresh() throws RemoteException {
                // 创建参数对象
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreAidlStub.DESCRIPTOR);
                    // Flags 0 makes a blocking two-way call, so the reply parcel holds the stub's
                    // answer once this returns.
                    boolean status = this.remote.transact(CoreAidlStub.TRANSACTION_refresh, data, reply, 0);

                    if (!status && CoreAidlStub.getDefault() != null) {
                        CoreAidlStub.getDefault().refresh();
                        return;
                    }

                    // This rethrows any exception the stub reported; after writeNoException on the
                    // other side it returns normally.
                    reply.readException();

                } finally {
                    // Parcels come from a pool and go back in finally on every path, including the
                    // default-implementation return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unsubscribe() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CoreAidlStub.DESCRIPTOR);
                    boolean status = this.remote.transact(CoreAidlStub.TRANSACTION_unsubscribe, data, reply, 0);

                    if (!status && CoreAidlStub.getDefault() != null) {
                        CoreAidlStub.getDefault().unsubscribe();
                        return;
                    }

                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
