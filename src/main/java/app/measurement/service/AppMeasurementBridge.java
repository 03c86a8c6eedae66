/*
 * Declares the calls a measurement client exposes: recording events, reading and setting ordinary
 * and conditional user properties, and reading the clock, the current screen, app name, app id and
 * user settings, so that callers depend on this contract alone.
 */
package app.measurement.service;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AppMeasurementBridge {
  void setConditionalUserPropertyBundle(Bundle bundle);

  void recordEvent(String name1, String name2, Bundle bundle);

  List<Bundle> getConditionalUserPropertyList(String origin, String name);

  /**
   * The includeInternal flag is passed straight through to whichever implementation answers;
   * nothing here decides which properties count as internal.
   */
  Map<String, Object> getUserPropertyMap(String name, String origin, boolean includeInternal);

  void logEventWithParams(String origin, String name, Bundle bundle);

  int getMaxUserProperties(String s);

  long getCurrentTimeMillis();

  String getCurrentScreenName();

  String getCurrentScreenClass();

  String getAppName();

  String getGmpAppId();

  void setUserId(String userId);

  void setMeasurementEnabled(String enabled);
}
