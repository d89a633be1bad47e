/*
 * Defines a binder interface of twelve calls and its client side. Stub.asInterface turns an
 * IBinder into a ControlService, giving back the local object when one lives in this process and
 * otherwise wrapping the binder in a Proxy. Each Proxy method writes the token NAME and then its
 * arguments into a Parcel, and sends them under its own transaction code. It then rethrows any
 * exception the remote end reported and reads a single int reply. Booleans travel as ints in both
 * directions.
 */
package app.control2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ControlService extends IInterface {

	/**
	 * Abstract base for the service side; it carries the static asInterface factory and the Proxy
	 * client.
	 */
	public static abstract class Stub extends Binder implements ControlService {


		/**
		 * A null binder gives null. queryLocalInterface(NAME) yields the in-process
		 * implementation, so same-process callers skip parceling entirely. Any other binder gets a
		 * new Proxy on every call, with nothing cached.
		 */
		public static ControlService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(NAME);
			if (iin != null && iin instanceof ControlService) {
				return (ControlService) iin;
			}
			return new Proxy(obj);
		}

		/**
		 * Holds only the remote binder, and every method obtains fresh Parcels for each call.
		 */
		private static class Proxy implements ControlService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int getVersion() throws RemoteException {
				// Both parcels come from the pool and are recycled in finally, so they go back
				// even when transact or readException throws; in that case result is never
				// returned.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					// The token goes first so the receiving side can match NAME before it reads
					// any arguments.
					data.writeInterfaceToken(NAME);
					// Flag 0 makes the call synchronous: transact blocks until the reply parcel is
					// filled.
					remote.transact(TRANSACTION_getVersion, data, reply, 0);
					// Rethrows an exception that the remote method wrote into the reply, before
					// any return value is read.
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean checkSignature(byte[] signature) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					data.writeByteArray(signature);
					remote.transact(TRANSACTION_checkSignature, data, reply, 0);
					reply.readException();
					// Any nonzero int counts as true, not only 1.
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean setFlag(int flags) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					data.writeInt(flags);
					remote.transact(TRANSACTION_setFlag, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean applyData(byte[] payload, boolean obfuscated, boolean update) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					// Wire order is the payload, then the two flags as 1 or 0 ints. The remote
					// reader must consume them in exactly this order, so reordering these writes
					// changes the protocol.
					data.writeByteArray(payload);
					data.writeInt(obfuscated ? 1 : 0);
					data.writeInt(update ? 1 : 0);
					remote.transact(TRANSACTION_applyData, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean setOption(int option, byte[] value) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					data.writeInt(option);
					data.writeByteArray(value);
					remote.transact(TRANSACTION_setOption, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean revokeAccess(String pkg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					// A null name is written as a null string; the proxy does not reject it.
					data.writeString(pkg);
					remote.transact(TRANSACTION_revokeAccess, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean removePackage(String pkg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					data.writeString(pkg);
					remote.transact(TRANSACTION_removePackage, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean grantAccess(String pkg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					data.writeString(pkg);
					remote.transact(TRANSACTION_grantAccess, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isAllowed(String pkg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					data.writeString(pkg);
					remote.transact(TRANSACTION_isAllowed, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean registerPackage(String pkg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					data.writeString(pkg);
					remote.transact(TRANSACTION_registerPackage, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean unregisterPackage(String pkg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					data.writeString(pkg);
					remote.transact(TRANSACTION_unregisterPackage, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isPackageAllowed(String pkg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(NAME);
					data.writeString(pkg);
					remote.transact(TRANSACTION_isPackageAllowed, data, reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}
	}

	/**
	 * Each method may throw RemoteException when the binder call itself fails.
	 */
	int getVersion() throws RemoteException;

	boolean setOption(int option, byte[] value) throws RemoteException;

	boolean applyData(byte[] payload, boolean obfuscated, boolean update) throws RemoteException;

	boolean checkSignature(byte[] signature) throws RemoteException;

	boolean setFlag(int flags) throws RemoteException;


	boolean revokeAccess(String pkg) throws RemoteException;

	boolean removePackage(String pkg) throws RemoteException;

	boolean grantAccess(String pkg) throws RemoteException;

	boolean isAllowed(String pkg) throws RemoteException;

	boolean registerPackage(String pkg) throws RemoteException;

	boolean unregisterPackage(String pkg) throws RemoteException;

	boolean isPackageAllowed(String pkg) throws RemoteException;

	/**
	 * Interface descriptor written as the token of every transaction and used by asInterface to
	 * find a local implementation.
	 */
	public static final String NAME = "com.nortetra.adcontrol.IControlService";

	/**
	 * Codes are FIRST_CALL_TRANSACTION plus an offset, and the offsets are not contiguous; for
	 * example, setFlag is FIRST_CALL_TRANSACTION + 7. A call reaches the right method only while
	 * these numbers equal the ones the receiving end dispatches on. Renumbering any of them breaks
	 * compatibility with an existing service.
	 */
	public static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION;
	public static final int TRANSACTION_checkSignature = IBinder.FIRST_CALL_TRANSACTION + 1;
	public static final int TRANSACTION_setFlag = IBinder.FIRST_CALL_TRANSACTION + 7;
	public static final int TRANSACTION_applyData = IBinder.FIRST_CALL_TRANSACTION + 5;
	public static final int TRANSACTION_setOption = IBinder.FIRST_CALL_TRANSACTION + 2;
	public static final int TRANSACTION_revokeAccess = IBinder.FIRST_CALL_TRANSACTION + 8;
	public static final int TRANSACTION_removePackage = IBinder.FIRST_CALL_TRANSACTION + 9;
	public static final int TRANSACTION_grantAccess = IBinder.FIRST_CALL_TRANSACTION + 13;
	public static final int TRANSACTION_isAllowed = IBinder.FIRST_CALL_TRANSACTION + 11;
	public static final int TRANSACTION_registerPackage = IBinder.FIRST_CALL_TRANSACTION + 15;
	public static final int TRANSACTION_unregisterPackage = IBinder.FIRST_CALL_TRANSACTION + 17;
	public static final int TRANSACTION_isPackageAllowed = IBinder.FIRST_CALL_TRANSACTION + 19;
}
