package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

import app.measurement.service.EventParcelCreator;
import parcel.ParcelWriter;

/**
 * Stand-in for Google Play services' measurement event parcel: a name, its parameters, an origin
 * and a timestamp, written as the field parcel that EventParcelCreator reads.
 */
public final class q_2 implements Parcelable {

  @SuppressWarnings("unchecked")
  public static final Parcelable.Creator<q_2> CREATOR = new EventParcelCreator();

  public final String name;
  public final p_2 params;
  public final String origin;
  public final long timestamp;

  public q_2(String name, p_2 params, String origin, long timestamp) {
    this.name = name;
    this.params = params;
    this.origin = origin;
    this.timestamp = timestamp;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    int start = ParcelWriter.beginObject(dest);
    ParcelWriter.writeString(dest, 2, name);
    ParcelWriter.writeParcelable(dest, 3, params, flags);
    ParcelWriter.writeString(dest, 4, origin);
    ParcelWriter.writeLong(dest, 5, timestamp);
    ParcelWriter.finishObject(dest, start);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
