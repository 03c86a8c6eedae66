/*
 * Abstract binder stub that sends incoming transactions to the MeasurementService methods a
 * subclass implements. The constructor gives f1_2 the interface descriptor, and b switches on the
 * transaction code. Each case reads its arguments from data and calls one method. Void methods
 * break to a shared no-exception reply. Methods with a result write the no-exception marker and
 * then the value, and return at once. Codes with no case, such as 3 or 8, make b return false.
 */
package app.measurement.service;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.measurement.a0_2;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.measurement.internal.ha;
import com.google.android.gms.measurement.internal.n9;
import com.google.android.gms.measurement.internal.q_2;
import com.google.android.gms.measurement.internal.v9;

import java.util.List;

public abstract class MeasurementServiceStub extends f1_2 implements MeasurementService {
  public MeasurementServiceStub() {
    // This descriptor string must match the one the calling side uses for the same interface.
    super("com.google.android.gms.measurement.internal.IMeasurementService");
  }

  /**
   * Arguments come off data in sequence, so each case must read them in the order the caller wrote
   * them. Swapping two readString calls would pass the strings to the wrong parameters.
   */
  @Override
  protected final boolean b(int code, Parcel data, Parcel reply, int flags) {
    // Shared by the cases that return a list; each one writes it with writeTypedList.
    List result;
    switch (code) {
      case 1:
        logEvent(a0_2.a(data, q_2.CREATOR), a0_2.a(data, v9.CREATOR));
        break;
      case 2:
        setUserProperty(a0_2.a(data, n9.CREATOR), a0_2.a(data, v9.CREATOR));
        break;
      case 4:
        initialize(a0_2.a(data, v9.CREATOR));
        break;
      case 5:
        logEventWithOrigin(a0_2.a(data, q_2.CREATOR), data.readString(), data.readString());
        break;
      case 6:
        flushPending(a0_2.a(data, v9.CREATOR));
        break;
      case 7:
        result = getAllUserProperties(a0_2.a(data, v9.CREATOR), a0_2.e(data));
        // A caller reads the reply as the no-exception marker followed by the typed list, so these
        // two writes must stay in this order.
        reply.writeNoException();
        reply.writeTypedList(result);
        return true;
      case 9:
        byte[] bytes = computeEventBytes(a0_2.a(data, q_2.CREATOR), data.readString());
        reply.writeNoException();
        reply.writeByteArray(bytes);
        return true;
      case 10:
        setCurrentScreen(data.readLong(), data.readString(), data.readString(), data.readString());
        break;
      case 11:
        String instanceId = getAppInstanceId(a0_2.a(data, v9.CREATOR));
        reply.writeNoException();
        reply.writeString(instanceId);
        return true;
      case 12:
        setConditionalUserProperty(a0_2.a(data, ha.CREATOR), a0_2.a(data, v9.CREATOR));
        break;
      case 13:
        clearConditionalUserProperty(a0_2.a(data, ha.CREATOR));
        break;
      case 14:
        result = getUserProperties(data.readString(), data.readString(), a0_2.e(data), a0_2.a(data, v9.CREATOR));
        reply.writeNoException();
        reply.writeTypedList(result);
        return true;
      case 15:
        result = getFilteredUserProperties(data.readString(), data.readString(), data.readString(), a0_2.e(data));
        reply.writeNoException();
        reply.writeTypedList(result);
        return true;
      case 16:
        result = getConditionalUserPropertiesForApp(data.readString(), data.readString(), a0_2.a(data, v9.CREATOR));
        reply.writeNoException();
        reply.writeTypedList(result);
        return true;
      case 17:
        result = getConditionalUserProperties(data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        reply.writeTypedList(result);
        return true;
      case 18:
        resetData(a0_2.a(data, v9.CREATOR));
        break;
      case 19:
        setDefaultEventParams(a0_2.a(data, Bundle.CREATOR), a0_2.a(data, v9.CREATOR));
        break;
      case 20:
        uploadBatch(a0_2.a(data, v9.CREATOR));
        break;
      default:
        // False reports the code as unhandled, and nothing is written to reply.
        return false;
    }

    // Reached only by void methods, so their reply holds just the no-exception marker.
    reply.writeNoException();
    return true;
  }
}
