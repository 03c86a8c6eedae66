/*
 * Rebuilds a q_2 from a parcel laid out as a header followed by numbered fields. It reads fields
 * until the end position that the header gives, keeps field ids 2 to 5 as name, params, origin and
 * timestamp, and skips any other id. It then checks the end and passes the four values to the q_2
 * constructor.
 */
package app.measurement.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.measurement.internal.p_2;
import com.google.android.gms.measurement.internal.q_2;

import parcel.ParcelReader;

public final class EventParcelCreator implements Parcelable.Creator {
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readHeader(parcel);
    String name = null;
    p_2 params = null;
    String origin = null;
    // A field missing from the parcel keeps its default here: null for the strings and params, 0
    // for the timestamp.
    long timestamp = 0;

    while (parcel.dataPosition() < end) {
      int field = ParcelReader.readFieldHeader(parcel);
      switch (ParcelReader.getFieldId(field)) {
        case 2:
          name = ParcelReader.readString(parcel, field);
          break;
        case 3:
          params = ParcelReader.readParcelable(parcel, field, p_2.CREATOR);
          break;
        case 4:
          origin = ParcelReader.readString(parcel, field);
          break;
        case 5:
          timestamp = ParcelReader.readLong(parcel, field);
          break;
        default:
          // An unknown id is skipped rather than rejected, so a parcel that carries extra fields
          // still reads.
          ParcelReader.skipField(parcel, field);
      }
    }

    ParcelReader.checkEnd(parcel, end);
    return new q_2(name, params, origin, timestamp);
  }

  /**
   * The array's slots are all null; the callers of the creator fill them.
   */
  public final Object[] newArray(int size) {
    return new q_2[size];
  }
}
