package common;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up the app's string resources by name.
 */
public class StringResources {

  private final Context context;

  public StringResources(Context context) {
    this.context = context;
  }

  /** Throws Resources.NotFoundException when the app has no string of that name. */
  public String getString(String name) {
    Resources resources = context.getResources();
    int id = resources.getIdentifier(name, "string", context.getPackageName());
    // getIdentifier returns 0 for an unknown name; the exception then names the missing string.
    if (id == 0) {
      throw new Resources.NotFoundException("String resource " + name);
    }
    return resources.getString(id);
  }
}
