/*
 * The app id is the parcel's only content, written and read as one string.
 */
package com.google.android.gms.measurement.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services' app metadata parcel: the calling app's id.
 */
public final class v9 implements Parcelable {

  public static final Parcelable.Creator<v9> CREATOR = new Parcelable.Creator<v9>() {
    @Override
    public v9 createFromParcel(Parcel source) {
      return new v9(source.readString());
    }

    @Override
    public v9[] newArray(int size) {
      return new v9[size];
    }
  };

  public final String appId;

  public v9(String appId) {
    this.appId = appId;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(appId);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
