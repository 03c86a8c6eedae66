/*
 * Holds events, user properties and conditional user properties in in-memory lists. Setting a
 * property first removes any entry with the same name, list calls filter only by origin and
 * internal names, and resetData empties the lists and default params but keeps the screen fields
 * and the instance id. The id is a random UUID made on first request.
 */
package app.measurement.service;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.measurement.internal.ha;
import com.google.android.gms.measurement.internal.n9;
import com.google.android.gms.measurement.internal.q_2;
import com.google.android.gms.measurement.internal.v9;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play services' measurement service, which is not rebuilt here: it keeps in
 * memory what the transactions hand it and answers the list and id calls from that. Nothing is
 * uploaded. Properties whose names start with "_" are internal.
 */
public class LocalMeasurementService extends MeasurementServiceStub {

  public final List<q_2> events = new ArrayList<>();
  private final List<n9> userProperties = new ArrayList<>();
  private final List<ha> conditionalProperties = new ArrayList<>();
  public Bundle defaultEventParams;
  public String screenName;
  public String screenClass;
  private String appInstanceId;

  @Override
  public synchronized void initialize(v9 metadata) {}

  @Override
  public synchronized void logEvent(q_2 event, v9 metadata) {
    events.add(event);
  }

  @Override
  public synchronized void logEventWithOrigin(q_2 event, String type, String name) {
    events.add(event);
  }

  @Override
  public byte[] computeEventBytes(q_2 event, String name) {
    Parcel parcel = Parcel.obtain();
    try {
      event.writeToParcel(parcel, 0);
      return parcel.marshall();
    } finally {
      parcel.recycle();
    }
  }

  @Override
  public void flushPending(v9 metadata) {}

  @Override
  public synchronized void setUserProperty(n9 property, v9 metadata) {
    removeUserProperty(property.name);
    userProperties.add(property);
  }

  @Override
  public synchronized List<n9> getUserProperties(String name, String origin, boolean includeInternal, v9 metadata) {
    return filterUserProperties(origin, includeInternal);
  }

  @Override
  public synchronized List<n9> getFilteredUserProperties(String origin, String name1, String name2, boolean includeInternal) {
    return filterUserProperties(origin, includeInternal);
  }

  @Override
  public synchronized void setConditionalUserProperty(ha property, v9 metadata) {
    clearConditionalUserProperty(property);
    conditionalProperties.add(property);
  }

  @Override
  public synchronized void clearConditionalUserProperty(ha property) {
    for (int i = conditionalProperties.size() - 1; i >= 0; i--) {
      if (conditionalProperties.get(i).name.equals(property.name)) conditionalProperties.remove(i);
    }
  }

  @Override
  public synchronized List<ha> getConditionalUserPropertiesForApp(String origin, String name1, v9 metadata) {
    return getConditionalUserProperties(origin, name1, null);
  }

  @Override
  public synchronized List<ha> getConditionalUserProperties(String origin, String name1, String name2) {
    List<ha> result = new ArrayList<>();
    for (ha property : conditionalProperties) {
      if (origin == null || origin.equals(property.origin)) result.add(property);
    }
    return result;
  }

  @Override
  public synchronized void setDefaultEventParams(Bundle bundle, v9 metadata) {
    defaultEventParams = bundle;
  }

  @Override
  public synchronized void resetData(v9 metadata) {
    events.clear();
    userProperties.clear();
    conditionalProperties.clear();
    defaultEventParams = null;
  }

  @Override
  public synchronized List<n9> getAllUserProperties(v9 metadata, boolean includeInternal) {
    return filterUserProperties(null, includeInternal);
  }

  @Override
  public synchronized void setCurrentScreen(long id, String s1, String s2, String s3) {
    screenName = s1;
    screenClass = s2;
  }

  @Override
  public void uploadBatch(v9 metadata) {}

  @Override
  public synchronized String getAppInstanceId(v9 metadata) {
    if (appInstanceId == null) appInstanceId = UUID.randomUUID().toString();
    return appInstanceId;
  }

  private void removeUserProperty(String name) {
    for (int i = userProperties.size() - 1; i >= 0; i--) {
      if (userProperties.get(i).name.equals(name)) userProperties.remove(i);
    }
  }

  private List<n9> filterUserProperties(String origin, boolean includeInternal) {
    List<n9> result = new ArrayList<>();
    for (n9 property : userProperties) {
      if ((origin == null || origin.equals(property.origin))
          && (includeInternal || !property.name.startsWith("_"))) {
        result.add(property);
      }
    }
    return result;
  }
}
