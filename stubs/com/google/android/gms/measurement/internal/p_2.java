/*
 * The bundle is the parcel's only content, and it is read back with this class's class loader.
 */
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services' event parameters parcel: a Bundle.
 */
public final class p_2 implements Parcelable {

  public static final Parcelable.Creator<p_2> CREATOR = new Parcelable.Creator<p_2>() {
    @Override
    public p_2 createFromParcel(Parcel source) {
      return new p_2(source.readBundle(p_2.class.getClassLoader()));
    }

    @Override
    public p_2[] newArray(int size) {
      return new p_2[size];
    }
  };

  public final Bundle bundle;

  public p_2(Bundle bundle) {
    this.bundle = bundle;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeBundle(bundle);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
