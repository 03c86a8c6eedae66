package com.google.android.gms.internal.measurement;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for Google Play services' Binder base: checks the caller's interface token, then hands
 * the transaction to b().
 */
public abstract class f1_2 extends Binder implements IInterface {

  protected f1_2(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code > LAST_CALL_TRANSACTION) {
      return super.onTransact(code, data, reply, flags);
    }
    data.enforceInterface(getInterfaceDescriptor());
    return b(code, data, reply, flags);
  }

  protected abstract boolean b(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
