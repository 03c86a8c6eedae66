package com.google.android.gms.internal.measurement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services' parcel helpers: a typed parcelable behind a presence flag,
 * and a boolean written as an int.
 */
public final class a0_2 {

  private a0_2() {}

  public static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
    return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
  }

  public static boolean e(Parcel parcel) {
    return parcel.readInt() != 0;
  }
}
