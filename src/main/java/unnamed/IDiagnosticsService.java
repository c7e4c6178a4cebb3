/*
 * Defines a cross-process interface of 30 calls (28 returning a string, one a flag and one with no
 * result) with its two binder halves. Stub is what the service subclasses; it decodes incoming
 * transactions. Proxy is what a client gets from asInterface; it encodes each call. Each method
 * has a fixed transaction code, FIRST_CALL_TRANSACTION plus its place in the list, and both halves
 * must agree on that number and on the interface token written before any data. A call either runs
 * directly in the same process or crosses the binder as a Parcel, with the exception status ahead
 * of the result.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The self-diagnostics service's binder interface, written out as the AIDL compiler would
 * (IDiagnosticsService.aidl, descriptor com.cybemex.hss.mvdmobileframework.IDiagnosticsService): other apps bind
 * SelfDiagnosticsMvdDataService and read each kind of diagnostics as a JSON string.
 */
public interface IDiagnosticsService extends IInterface {
    /**
     * Declaration order matches the codes below: this is FIRST_CALL_TRANSACTION + 0, the next + 1,
     * and so on, so inserting or moving a method needs the same change in the switch and in the
     * proxy, or calls are routed to the wrong method.
     */
    String getMemoryUsageInfo() throws RemoteException;

    String getNetworkInfo() throws RemoteException;

    String getWifiInfo() throws RemoteException;

    String getIdleBatteryUsageInfo() throws RemoteException;

    String getWifiBatteryUsageInfo() throws RemoteException;

    String getBluetoothBatteryUsageInfo() throws RemoteException;

    String getPhoneBatteryUsageInfo() throws RemoteException;

    String getCellularBatteryUsageInfo() throws RemoteException;

    String getLiveWallpaperInfo() throws RemoteException;

    String getBrightnessInfo() throws RemoteException;

    String getScreenUsageInfo() throws RemoteException;

    String getBluetoothInfo() throws RemoteException;

    String getRamUsageInfo() throws RemoteException;

    String getApplicationInfo() throws RemoteException;

    String getBatteryInfo() throws RemoteException;

    String getPartialWakelockUsageInfo() throws RemoteException;

    String getFullWakelockUsageInfo() throws RemoteException;

    String getAppBatteryUsageInfo() throws RemoteException;

    String getVspDataInfo() throws RemoteException;

    String getIpAddressInfo() throws RemoteException;

    String getTimeoutInfo() throws RemoteException;

    String getGpsInfo() throws RemoteException;

    String getHandoverInfo() throws RemoteException;

    String getDeviceInfo() throws RemoteException;

    String getPlatformInfo() throws RemoteException;

    String getReportDataInfo() throws RemoteException;

    String getDownloadBoosterInfo() throws RemoteException;

    String getAppsGpsUsageJson() throws RemoteException;

    /**
     * The only call answered with a number: the reply carries 1 or 0, read back as a boolean.
     */
    boolean isSupported() throws RemoteException;

    /**
     * The only call with no result; the service runs it before writing the status, so the client
     * waits until it finishes.
     */
    void saveCurrentData() throws RemoteException;

    abstract class Stub extends Binder implements IDiagnosticsService {
        /**
         * The interface token: the proxy writes it first in every request and enforceInterface
         * checks it, so a transaction carrying another token is rejected with SecurityException.
         */
        static final String DESCRIPTOR = "com.cybemex.hss.mvdmobileframework.IDiagnosticsService";
        /**
         * FIRST_CALL_TRANSACTION is 1, and method n uses 1 + n; getGpsInfo, at position 21, uses
         * 22.
         */
        static final int TRANSACTION_FIRST = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * attachInterface registers this object under DESCRIPTOR, which lets queryLocalInterface
         * find it when the binder stays in its own process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a binder in the same process gives the service object
         * itself, so those calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static IDiagnosticsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds an object only in the process that created the Stub; the
            // instanceof check also passes over another interface attached under the same
            // descriptor.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDiagnosticsService) {
                return (IDiagnosticsService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, while Proxy returns the remote one.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's query for the descriptor and is answered
            // without the token check.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Each call case checks the token, then writes the no-exception status and the
                // result, the order in which Proxy.readString reads them back.
                case TRANSACTION_FIRST + 0:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getMemoryUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 1:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getNetworkInfo());
                    return true;
                case TRANSACTION_FIRST + 2:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getWifiInfo());
                    return true;
                case TRANSACTION_FIRST + 3:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getIdleBatteryUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 4:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getWifiBatteryUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 5:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getBluetoothBatteryUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 6:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getPhoneBatteryUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 7:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getCellularBatteryUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 8:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getLiveWallpaperInfo());
                    return true;
                case TRANSACTION_FIRST + 9:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getBrightnessInfo());
                    return true;
                case TRANSACTION_FIRST + 10:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getScreenUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 11:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getBluetoothInfo());
                    return true;
                case TRANSACTION_FIRST + 12:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getRamUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 13:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getApplicationInfo());
                    return true;
                case TRANSACTION_FIRST + 14:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getBatteryInfo());
                    return true;
                case TRANSACTION_FIRST + 15:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getPartialWakelockUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 16:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getFullWakelockUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 17:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getAppBatteryUsageInfo());
                    return true;
                case TRANSACTION_FIRST + 18:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getVspDataInfo());
                    return true;
                case TRANSACTION_FIRST + 19:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getIpAddressInfo());
                    return true;
                case TRANSACTION_FIRST + 20:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getTimeoutInfo());
                    return true;
                case TRANSACTION_FIRST + 21:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getGpsInfo());
                    return true;
                case TRANSACTION_FIRST + 22:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getHandoverInfo());
                    return true;
                case TRANSACTION_FIRST + 23:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getDeviceInfo());
                    return true;
                case TRANSACTION_FIRST + 24:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getPlatformInfo());
                    return true;
                case TRANSACTION_FIRST + 25:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getReportDataInfo());
                    return true;
                case TRANSACTION_FIRST + 26:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getDownloadBoosterInfo());
                    return true;
                // Every string case follows the same pattern and differs only in its code and the
                // method called, so a new getter needs a case here, a proxy method and a
                // declaration at the same position.
                case TRANSACTION_FIRST + 27:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeString(getAppsGpsUsageJson());
                    return true;
                // The boolean travels as an int, 1 for true and 0 for false, because the proxy
                // reads it with readInt.
                case TRANSACTION_FIRST + 28:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(isSupported() ? 1 : 0);
                    return true;
                // saveCurrentData runs before the no-exception status is written, so the reply,
                // and with it the client's wait, ends only after it returns.
                case TRANSACTION_FIRST + 29:
                    data.enforceInterface(DESCRIPTOR);
                    saveCurrentData();
                    reply.writeNoException();
                    return true;
                // Other codes go to Binder.onTransact, which answers the framework's own codes
                // such as dump and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: turns each method into a blocking transact on the remote binder with the
         * matching code; both Parcels are taken from the pool per call and recycled in finally,
         * also when transact throws.
         */
        static class Proxy implements IDiagnosticsService {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Shared by the 28 string getters: the request holds only the token, flags 0 makes the
             * call wait for a reply, and readException rethrows any exception the service wrote
             * before the string is read.
             */
            String readString(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact throws RemoteException, e.g. DeadObjectException when the service's
                    // process has died; the finally still recycles both parcels.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    // The service may write null, so a getter can return null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getMemoryUsageInfo() throws RemoteException {
                // Code 0 pairs with case TRANSACTION_FIRST + 0 in onTransact, and each getter
                // below follows the same pairing.
                return readString(TRANSACTION_FIRST + 0);
            }

            @Override
            public String getNetworkInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 1);
            }

            @Override
            public String getWifiInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 2);
            }

            @Override
            public String getIdleBatteryUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 3);
            }

            @Override
            public String getWifiBatteryUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 4);
            }

            @Override
            public String getBluetoothBatteryUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 5);
            }

            @Override
            public String getPhoneBatteryUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 6);
            }

            @Override
            public String getCellularBatteryUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 7);
            }

            @Override
            public String getLiveWallpaperInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 8);
            }

            @Override
            public String getBrightnessInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 9);
            }

            @Override
            public String getScreenUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 10);
            }

            @Override
            public String getBluetoothInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 11);
            }

            @Override
            public String getRamUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 12);
            }

            @Override
            public String getApplicationInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 13);
            }

            @Override
            public String getBatteryInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 14);
            }

            @Override
            public String getPartialWakelockUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 15);
            }

            @Override
            public String getFullWakelockUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 16);
            }

            @Override
            public String getAppBatteryUsageInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 17);
            }

            @Override
            public String getVspDataInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 18);
            }

            @Override
            public String getIpAddressInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 19);
            }

            @Override
            public String getTimeoutInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 20);
            }

            @Override
            public String getGpsInfo() throws RemoteException {
                // Code 21 must stay equal to the getGpsInfo case in onTransact; a mismatch would
                // return another method's string without any error.
                return readString(TRANSACTION_FIRST + 21);
            }

            @Override
            public String getHandoverInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 22);
            }

            @Override
            public String getDeviceInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 23);
            }

            @Override
            public String getPlatformInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 24);
            }

            @Override
            public String getReportDataInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 25);
            }

            @Override
            public String getDownloadBoosterInfo() throws RemoteException {
                return readString(TRANSACTION_FIRST + 26);
            }

            @Override
            public String getAppsGpsUsageJson() throws RemoteException {
                // Last string getter, code 27; isSupported and saveCurrentData take 28 and 29.
                return readString(TRANSACTION_FIRST + 27);
            }

            @Override
            public boolean isSupported() throws RemoteException {
                // Written out instead of using readString because the reply holds an int, not a
                // string.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_FIRST + 28, data, reply, 0);
                    reply.readException();
                    // Any non-zero value counts as true, matching the 1 or 0 the stub writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveCurrentData() throws RemoteException {
                // No value is read, but readException is still needed so that an exception from
                // the service reaches the caller.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 rather than one-way, so the client blocks until the service has
                    // saved.
                    remote.transact(TRANSACTION_FIRST + 29, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
