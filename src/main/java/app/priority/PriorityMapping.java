package app.priority;

import android.util.SparseArray;

import com.google.android.datatransport.Priority;

import java.util.EnumMap;

/** A Priority based mapping to integer value. */
public final class PriorityMapping {

  /**
   * The two maps are kept inverse to each other; a Priority added here must get a value not
   * already used, or fromValue will return only one of them.
   */
  private static EnumMap<Priority, Integer> priorityToValue;
  private static SparseArray<Priority> valueToPriority = new SparseArray<>();

  static {
    priorityToValue = new EnumMap<>(Priority.class);
    priorityToValue.put(Priority.DEFAULT, 0);
    priorityToValue.put(Priority.VERY_LOW, 1);
    priorityToValue.put(Priority.HIGHEST, 2);

    for (Priority priority : priorityToValue.keySet()) {
      // EnumMap iterates in declaration order, not value order, so append may not receive
      // ascending keys; SparseArray.append falls back to a sorted insert in that case.
      valueToPriority.append(priorityToValue.get(priority), priority);
    }
  }

  /** Converts a Priority to an integer value. */
  public static int toValue(Priority priority) {
    Integer result = priorityToValue.get(priority);
    if (result == null) {
      throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    }
    return result;
  }

  /** Converts an integer value to a Priority. Throws IllegalArgumentException if no match is found. */
  public static Priority fromValue(int value) {
    Priority result = valueToPriority.get(value);
    if (result == null) {
      throw new IllegalArgumentException("Unknown Priority for value " + value);
    }
    return result;
  }
}
