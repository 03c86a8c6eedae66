package parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a length-delimited parcel of numbered fields, as ParcelWriter writes it: a header (a magic
 * number and the body's byte length), then fields in any order, each a field id, the byte length of
 * its value and the value.
 */
public final class ParcelReader {

  /**
   * Must equal what ParcelWriter.beginObject writes; changing it makes parcels written before
   * unreadable.
   */
  static final int MAGIC = 0x46584350;

  /** Thrown when a parcel does not hold what its header and field lengths promise. */
  public static class ParseException extends RuntimeException {
    public ParseException(String message, Parcel parcel) {
      super(message + " (position " + parcel.dataPosition() + " of " + parcel.dataSize() + ")");
    }
  }

  private ParcelReader() {}

  /** Reads the header and returns the position where the object ends. */
  public static int readHeader(Parcel parcel) {
    if (parcel.readInt() != MAGIC) {
      throw new ParseException("Not a field parcel", parcel);
    }
    int size = parcel.readInt();
    int start = parcel.dataPosition();
    // Rejects a negative length or one past the data, so seeking to the end stays inside the
    // parcel; start 8, size 20, dataSize 24 fails.
    if (size < 0 || start + size > parcel.dataSize()) {
      throw new ParseException("Object length " + size + " past the parcel's end", parcel);
    }
    return start + size;
  }

  /** Reads the header of the next field; the value's length follows it. */
  public static int readFieldHeader(Parcel parcel) {
    return parcel.readInt();
  }

  public static int getFieldId(int field) {
    // The low 16 bits hold the id, e.g. 0x00030005 gives 5.
    return field & 0xffff;
  }

  public static String readString(Parcel parcel, int field) {
    int end = readValueEnd(parcel);
    // A field of length 0 is a null string, since writeString writes no bytes for null.
    if (parcel.dataPosition() == end) {
      return null;
    }
    String value = parcel.readString();
    // Moves to the recorded end, so the field's length, not what readString consumed, decides
    // where the next field starts.
    parcel.setDataPosition(end);
    return value;
  }

  /** A value of length 0 is a null parcelable. */
  public static <T extends Parcelable> T readParcelable(Parcel parcel, int field, Parcelable.Creator<T> creator) {
    int end = readValueEnd(parcel);
    if (parcel.dataPosition() == end) {
      return null;
    }
    T value = creator.createFromParcel(parcel);
    parcel.setDataPosition(end);
    return value;
  }

  public static long readLong(Parcel parcel, int field) {
    int start = parcel.dataPosition();
    int end = readValueEnd(parcel);
    // A long field is exactly 8 bytes; otherwise the position goes back to the field's length
    // before the error reports it.
    if (end - parcel.dataPosition() != 8) {
      parcel.setDataPosition(start);
      throw new ParseException("Field " + getFieldId(field) + " is not a long", parcel);
    }
    return parcel.readLong();
  }

  public static void skipField(Parcel parcel, int field) {
    parcel.setDataPosition(readValueEnd(parcel));
  }

  /** The fields must have ended exactly where the header said the object ends. */
  public static void checkEnd(Parcel parcel, int end) {
    if (parcel.dataPosition() != end) {
      throw new ParseException("Object read to " + parcel.dataPosition() + ", its end is " + end, parcel);
    }
  }

  private static int readValueEnd(Parcel parcel) {
    int size = parcel.readInt();
    int start = parcel.dataPosition();
    if (size < 0 || start + size > parcel.dataSize()) {
      throw new ParseException("Field length " + size + " past the parcel's end", parcel);
    }
    return start + size;
  }
}
