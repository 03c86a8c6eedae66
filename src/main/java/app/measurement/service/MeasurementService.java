/*
 * Binder interface listing the remote measurement operations; MeasurementServiceStub turns each
 * incoming transaction code into a call to one of these methods. Most methods take a v9 named
 * metadata along with their own arguments. The methods that return lists, bytes or a string are
 * the ones whose results the stub writes back to the caller.
 */
package app.measurement.service;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.measurement.internal.ha;
import com.google.android.gms.measurement.internal.n9;
import com.google.android.gms.measurement.internal.q_2;
import com.google.android.gms.measurement.internal.v9;

import java.util.List;

public interface MeasurementService extends IInterface {
  void initialize(v9 metadata);

  void logEvent(q_2 event, v9 metadata);

  void logEventWithOrigin(q_2 event, String type, String name);

  /**
   * Only this method returns raw bytes, which the stub writes to the reply as a byte array.
   */
  byte[] computeEventBytes(q_2 event, String name);

  void flushPending(v9 metadata);

  void setUserProperty(n9 property, v9 metadata);

  List<n9> getUserProperties(String name, String origin, boolean includeInternal, v9 metadata);

  List<n9> getFilteredUserProperties(String origin, String name1, String name2, boolean includeInternal);

  void setConditionalUserProperty(ha property, v9 metadata);

  void clearConditionalUserProperty(ha property);

  List<ha> getConditionalUserPropertiesForApp(String origin, String name1, v9 metadata);

  List<ha> getConditionalUserProperties(String origin, String name1, String name2);

  void setDefaultEventParams(Bundle bundle, v9 metadata);

  void resetData(v9 metadata);

  List<n9> getAllUserProperties(v9 metadata, boolean includeInternal);

  /**
   * The stub reads the long and then the three strings in this parameter order.
   */
  void setCurrentScreen(long id, String s1, String s2, String s3);

  void uploadBatch(v9 metadata);

  String getAppInstanceId(v9 metadata);
}
