// Stand-in for the Gprinter Bluetooth printer SDK: the AIDL interface of its print service
// (in-process only, no Parcel proxy).
package com.gprinter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GpService extends IInterface {

	/** Printer status of printer printerId; 0 is normal. */
	int queryPrinterStatus(int printerId, int timeout) throws RemoteException;

	/** Connection state of printer printerId. */
	int getPrinterConnectStatus(int printerId) throws RemoteException;

	/** Prints the Base64 encoded ESC/POS bytes; returns a GpCom.ERROR_CODE ordinal. */
	int sendEscCommand(int printerId, String b64) throws RemoteException;

	public static abstract class Stub extends Binder implements GpService {
		private static final String DESCRIPTOR = "com.gprinter.aidl.GpService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Returns the service's own object; null for a null binder or a binder of another interface. */
		public static GpService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof GpService) {
				return (GpService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
