package app.receiver;

import android.os.Bundle;

/** Binder interface of the receiver service, with a stub and a proxy that forwards calls to a
 * remote binder.
 */
public interface ReceiverService extends android.os.IInterface {
  /**
   * Sends the bundle to the receiver and returns the integer it replies with.
   */
  int deliver(Bundle bundle) throws android.os.RemoteException;

  abstract class ReceiverStub extends android.os.Binder implements ReceiverService {
    /**
     * The remote side checks each transaction against this token, so both ends must use the same
     * value.
     */
    private static final java.lang.String DESCRIPTOR =
        "com.facebook.ppml.receiver.IReceiverService";

    public static final int fallbackResult;

    static {
      fallbackResult = 0;
    }

    /**
     * Cast an IBinder object into a ReceiverService interface, generating a proxy if necessary.
     */
    public static ReceiverService asInterface(android.os.IBinder obj) {
      // A binder in the same process returns its local object, so calls skip parceling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof ReceiverService))) {
        return ((ReceiverService) iin);
      }
      // Otherwise calls go through a Proxy that marshals them into parcels.
      return new ReceiverService.ReceiverStub.Proxy(obj);
    }

    /**
     * Forwards calls to a remote binder.
     */
    public static class Proxy implements ReceiverService {
      public android.os.IBinder mRemote;

      public Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return mRemote;
      }

      /**
       * Writes the bundle to a parcel and sends it to the remote binder as transaction 1.
       */
      @Override
      public int deliver(Bundle data) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          // The token is written first so the receiving stub can verify which interface is being
          // called.
          _data.writeInterfaceToken(DESCRIPTOR);
          // Marks the bundle as present before its contents; data must not be null here.
          _data.writeInt(1);
          data.writeToParcel(_data, 0);
          if (!mRemote.transact(1, _data, _reply, 0)) {
            int fallback = ReceiverStub.fallbackResult;
          }
          // Rethrows any exception the remote side wrote, before the result is read.
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          // Both parcels are recycled on every path, including when transact or readException
          // throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }
}
