/*
 * Two static lookups. The first reads a named string resource through StringResources and turns a
 * missing resource into null. The second searches two parallel arrays by index.
 */
package app.measurement.service;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.internal.Preconditions;
import common.StringResources;

public final class ResourceHelper {
  public static String getStringResource(Context context, String name) {
    try {
      return new StringResources(context).getString(name);
    } catch (Resources.NotFoundException e) {
      // A missing name gives null, so callers must handle null rather than catch the exception.
      return null;
    }
  }

  /** Returns the value paired with the first key equal to the given one, or null. */
  public static String lookupArrayValue(String value, String[] keys, String[] values) {
    Preconditions.checkNotNull(keys);
    Preconditions.checkNotNull(values);

    // Only the shorter length is searched, so surplus keys or values are ignored; keys of length 3
    // with values of length 2 search 2 pairs.
    int count = Math.min(keys.length, values.length);
    for (int i = 0; i < count; i++) {
      String key = keys[i];
      // A null value matches only a null key; with a non-null value, equals skips null keys.
      if (value == null && key == null) return values[i];
      if (value == null) continue;
      if (value.equals(key)) return values[i];
    }
    return null;
  }
}
