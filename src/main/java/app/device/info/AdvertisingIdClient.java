/*
 * Reads the device advertising id by binding to the Google Play services identifier service and
 * making raw binder transactions. fetchInfo blocks its calling thread, which must not be the main
 * thread, until ServiceWaiter receives the binder through a one-slot queue. IdServiceProxy then
 * marshals two calls, and the service is always unbound afterwards. Failures surface as
 * exceptions, which are rethrown without being declared.
 */
package app.device.info;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import lombok.SneakyThrows;

public class AdvertisingIdClient {

	/**
	 * Calls the service directly: transaction 1 returns the id string and transaction 2 returns
	 * the limit-tracking flag. Each call writes the interface token the service checks first, and
	 * readException rethrows any error the remote side reported.
	 */
	private static final class IdServiceProxy implements IInterface {

		private IBinder mBinder;

		public IdServiceProxy(IBinder binder) {
			this.mBinder = binder;
		}

		public IBinder asBinder() {
			return this.mBinder;
		}

		public String getId() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();

			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				mBinder.transact(1, data, reply, 0);
				reply.readException();

				return reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		public boolean isLimitAdTrackingEnabled(boolean defaultValue) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();

			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				data.writeInt(defaultValue ? 1 : 0);
				mBinder.transact(2, data, reply, 0);
				reply.readException();

				// Any nonzero reply int maps to true.
				return 0 != reply.readInt();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

	}

	/**
	 * Hands the binder from the binder callback thread to the waiting caller. The queue holds at
	 * most one binder, and takeBinder may be called only once per instance; a second call throws
	 * IllegalStateException.
	 */
	private static final class ServiceWaiter implements ServiceConnection {

		boolean connected = false;
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

		public IBinder takeBinder() throws InterruptedException {
			if (this.connected) {
				throw new IllegalStateException();
			}
			this.connected = true;
			// Blocks with no timeout until onServiceConnected puts a binder.
			return this.binderQueue.take();
		}

		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				this.binderQueue.put(binder);
			} catch (InterruptedException e) {
			}
		}

		public void onServiceDisconnected(ComponentName name) {

		}

	}
	
	public final static class AdvertisingIdInfo
	{
		private final String id;
		
		/**
		 * Only the id is stored; the isEnabled argument is not kept.
		 */
		AdvertisingIdInfo(String adid, boolean isEnabled) {
			id = adid;
		}
		
		public String getId() {
			return id;
		}
	}

	// Binds to the Google Play services advertising id service and reads the id over its binder interface
	@SneakyThrows
	public static AdvertisingIdInfo fetchInfo(Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}

		// getPackageInfo throws if the store package is absent, so the call fails before any
		// binding is attempted.
		context.getPackageManager().getPackageInfo("com.android.vending", 0);
		ServiceWaiter waiter = new ServiceWaiter();
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		// When bindService returns false, execution falls through to the IOException below.
		boolean connected = context.bindService(intent, waiter, Context.BIND_AUTO_CREATE);
		if (connected) {
			try {
				IdServiceProxy proxy = new IdServiceProxy(waiter.takeBinder());
				return new AdvertisingIdInfo(proxy.getId(), proxy.isLimitAdTrackingEnabled(true));
			} finally {
				// Unbinds even when a transaction throws, so no connection outlives the call.
				context.unbindService(waiter);
			}
		}
		throw new IOException("Google Play connection failed");
	}

}
