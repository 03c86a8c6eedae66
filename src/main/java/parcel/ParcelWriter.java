package parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes the field parcels that ParcelReader reads.
 */
public final class ParcelWriter {

  private ParcelWriter() {}

  /** Writes the header; pass the returned position to finishObject once the fields are written. */
  public static int beginObject(Parcel parcel) {
    parcel.writeInt(ParcelReader.MAGIC);
    return beginLength(parcel);
  }

  public static void finishObject(Parcel parcel, int start) {
    finishLength(parcel, start);
  }

  public static void writeString(Parcel parcel, int id, String value) {
    int start = beginField(parcel, id);
    // A null string writes no bytes, leaving a length of 0 that ParcelReader reads back as null.
    if (value != null) {
      parcel.writeString(value);
    }
    finishLength(parcel, start);
  }

  public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
    int start = beginField(parcel, id);
    if (value != null) {
      value.writeToParcel(parcel, flags);
    }
    finishLength(parcel, start);
  }

  public static void writeLong(Parcel parcel, int id, long value) {
    int start = beginField(parcel, id);
    parcel.writeLong(value);
    finishLength(parcel, start);
  }

  private static int beginField(Parcel parcel, int id) {
    parcel.writeInt(id);
    return beginLength(parcel);
  }

  /** Leaves room for a length and returns where the counted bytes start. */
  private static int beginLength(Parcel parcel) {
    parcel.writeInt(0);
    return parcel.dataPosition();
  }

  private static void finishLength(Parcel parcel, int start) {
    int end = parcel.dataPosition();
    // The length sits in the 4 bytes just before start; start 12 and end 40 write 28 at position
    // 8.
    parcel.setDataPosition(start - 4);
    parcel.writeInt(end - start);
    // Back to the end, so the next write follows the value.
    parcel.setDataPosition(end);
  }
}
