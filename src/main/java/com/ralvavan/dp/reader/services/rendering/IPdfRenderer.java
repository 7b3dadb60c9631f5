/*
 * Binder interface for asking another process to set up a stream and render one PDF page to an
 * image file. A caller turns an IBinder into this interface with Stub.asInterface. Proxy writes
 * each call's arguments into a Parcel behind the DESCRIPTOR token and sends it with a transaction
 * code. Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * implementation. Adding or reordering a parameter means changing both the Proxy writes and the
 * onTransact reads to match.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPdfRenderer extends IInterface {

	static abstract class Stub extends Binder implements IPdfRenderer {
		/**
		 * Client-side stub that turns each method call into a synchronous transact on the wrapped
		 * remote binder.
		 */
		private static class Proxy implements IPdfRenderer {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			/**
			 * Writes key before streamCipher, which is the order onTransact reads them back;
			 * readException rethrows any exception the remote side reported.
			 */
			@Override
			public void initStream(String key, String streamCipher) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(IPdfRenderer.DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(streamCipher);
					remote.transact(Stub.TRANSACTION_initStream, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			/**
			 * Arguments go in as pdfPath, outputPath, page, width, height, and onTransact's
			 * TRANSACTION_renderPage case must read them in exactly that order.
			 */
			@Override
			public void renderPage(String pdfPath, String outputPath, int page,
					int width, int height) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(IPdfRenderer.DESCRIPTOR);
					_data.writeString(pdfPath);
					_data.writeString(outputPath);
					_data.writeInt(page);
					_data.writeInt(width);
					_data.writeInt(height);
					remote.transact(Stub.TRANSACTION_renderPage, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
		

		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
			// object when caller and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local object itself when it lives in this process,
		 * and otherwise a new Proxy.
		 */
		public static IPdfRenderer asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IPdfRenderer))) {
				return ((IPdfRenderer) iin);
			}

			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query so callers can check which interface the
			// binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_renderPage: {
				data.enforceInterface(DESCRIPTOR);
				String pdfPath = data.readString();
				String outputPath = data.readString();
				int page = data.readInt();
				int width = data.readInt();
				int height = data.readInt();
				this.renderPage(pdfPath, outputPath, page, width, height);
				reply.writeNoException();

				return true;
			}
			case TRANSACTION_initStream: {
				data.enforceInterface(DESCRIPTOR);
				String key = data.readString();
				String streamCipher = data.readString();
				this.initStream(key, streamCipher);
				reply.writeNoException();
				return true;
			}
			
			}
			// Codes not handled here fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);

		}

	}

	public static final java.lang.String DESCRIPTOR = "com.ralvavan.dp.reader.services.rendering.IPdfRenderer";

	/**
	 * These codes must be the same on both sides, and each method needs its own distinct value.
	 */
	static final int TRANSACTION_initStream = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_renderPage = IBinder.FIRST_CALL_TRANSACTION + 1;
	
	public void initStream(String key, String streamCipher) throws RemoteException;

	public void renderPage(String pdfPath, String outputPath, int page,
			int width, int height) throws RemoteException;

}
