/*
 * Writes and reads the three strings in one fixed order, name then value then origin, so both
 * sides must keep it.
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services' parcel of a conditional user property: its name, value and origin.
 */
public final class ha implements Parcelable {

  public static final Parcelable.Creator<ha> CREATOR = new Parcelable.Creator<ha>() {
    @Override
    public ha createFromParcel(Parcel source) {
      return new ha(source.readString(), source.readString(), source.readString());
    }

    @Override
    public ha[] newArray(int size) {
      return new ha[size];
    }
  };

  public final String name;
  public final String value;
  public final String origin;

  public ha(String name, String value, String origin) {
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
