/*
 * Name, value and origin go into the parcel as plain strings and come back in that same order.
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services' parcel of a user property: its name, value and origin.
 */
public final class n9 implements Parcelable {

  public static final Parcelable.Creator<n9> CREATOR = new Parcelable.Creator<n9>() {
    @Override
    public n9 createFromParcel(Parcel source) {
      return new n9(source.readString(), source.readString(), source.readString());
    }

    @Override
    public n9[] newArray(int size) {
      return new n9[size];
    }
  };

  public final String name;
  public final String value;
  public final String origin;

  public n9(String name, String value, String origin) {
    this.name = name;
    this.value = value;
    this.origin = origin;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(value);
    dest.writeString(origin);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
