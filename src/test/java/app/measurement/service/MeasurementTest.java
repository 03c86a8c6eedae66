/*
 * Tests the parcel form of the measurement service objects and the binder interface of
 * LocalMeasurementService. Parcel tests write fields with ParcelWriter and read them back through
 * q_2.CREATOR. Each field is numbered. beginObject returns the position just after a length
 * header, and finishObject fills that header with the size counted from there. Service tests send
 * each transaction code with DESCRIPTOR as the interface token, then read the reply's exception
 * header before its payload. ResourceHelper's lookups by name and by paired arrays are checked
 * too.
 */
package app.measurement.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.measurement.internal.n9;
import com.google.android.gms.measurement.internal.p_2;
import com.google.android.gms.measurement.internal.q_2;
import com.google.android.gms.measurement.internal.v9;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import parcel.ParcelReader;
import parcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    /**
     * request() writes this token first in every transaction, ahead of any arguments.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.measurement.internal.IMeasurementService";

    @Test
    public void anEventParcelReadsBackWhatWasWritten() {
        Bundle bundle = new Bundle();
        bundle.putString("item", "EUR");
        Parcel parcel = Parcel.obtain();
        new q_2("select", new p_2(bundle), "app", 1234L).writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound before reading.
        parcel.setDataPosition(0);

        q_2 event = q_2.CREATOR.createFromParcel(parcel);

        assertEquals("select", event.name);
        assertEquals("EUR", event.params.bundle.getString("item"));
        assertEquals("app", event.origin);
        assertEquals(1234L, event.timestamp);
        // Reading must consume exactly the bytes written, ending at dataSize.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void fieldsMayComeInAnyOrderAndUnknownOnesAreSkipped() {
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginObject(parcel);
        // Fields go in as 5, 9, 4, 2. The asserts show 5 is the timestamp, 4 the origin and 2 the
        // name, and 9 is a number q_2 does not read.
        ParcelWriter.writeLong(parcel, 5, 7L);
        ParcelWriter.writeString(parcel, 9, "from a newer sender");
        ParcelWriter.writeString(parcel, 4, "app");
        ParcelWriter.writeString(parcel, 2, "click");
        ParcelWriter.finishObject(parcel, start);
        parcel.setDataPosition(0);

        q_2 event = q_2.CREATOR.createFromParcel(parcel);

        assertEquals("click", event.name);
        assertEquals("app", event.origin);
        assertEquals(7L, event.timestamp);
        // No params field was written, so params stays null.
        assertNull(event.params);
    }

    @Test(expected = ParcelReader.ParseException.class)
    public void aFieldRunningPastTheObjectsEndIsRefused() {
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeString(parcel, 2, "click");
        // finishObject has now put the true length in the int four bytes before start.
        ParcelWriter.finishObject(parcel, start);
        // The header now claims four bytes less than the field takes.
        parcel.setDataPosition(start - 4);
        // Overwrites that header in place. dataSize minus start is the real length, so subtracting
        // 4 more makes the string field end past the declared object.
        parcel.writeInt(parcel.dataSize() - start - 4);
        parcel.setDataPosition(0);

        q_2.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void transactionsReachTheServiceAndRepliesCarryWhatItStored() throws Exception {
        // transact on a local Binder runs the service's onTransact directly in this process.
        IBinder binder = new LocalMeasurementService().asBinder();

        setUserProperty(binder, new n9("tier", "gold", "app"));
        setUserProperty(binder, new n9("_first_open", "1", "auto"));
        setUserProperty(binder, new n9("tier", "silver", "app"));

        Parcel data = request();
        // A leading 1 marks the following object as present. The trailing int, the last argument
        // of code 7, is sent as 0.
        data.writeInt(1);
        new v9("com.jaldalia.forexcurrencies").writeToParcel(data, 0);
        data.writeInt(0);
        Parcel reply = Parcel.obtain();
        // Code 7 replies with the stored items for the package named in the object written above.
        binder.transact(7, data, reply, 0);
        reply.setDataPosition(0);
        // The reply opens with an exception header, so readException must come first; it throws if
        // the service reported one.
        reply.readException();
        List<n9> properties = reply.createTypedArrayList(n9.CREATOR);
        // Only one item comes back: the second tier value replaced gold, and the _first_open entry
        // written with origin auto is not in this reply.
        assertEquals(1, properties.size());
        assertEquals("silver", properties.get(0).value);

        String instanceId = appInstanceId(binder);
        assertEquals(36, instanceId.length());
        // Asked twice, the id is the same, so it is created once and then kept.
        assertEquals(instanceId, appInstanceId(binder));

        // transact returning false means codes 3 and 8 are not handled here.
        assertFalse(binder.transact(3, request(), Parcel.obtain(), 0));
        assertFalse(binder.transact(8, request(), Parcel.obtain(), 0));
    }

    @Test
    public void resourcesAndArrayPairsAreLookedUpByName() {
        // Strings are found by resource name at run time, and an unknown name gives null rather
        // than an exception.
        assertEquals("Forex Currencies", ResourceHelper.getStringResource(RuntimeEnvironment.getApplication(), "app_name"));
        assertNull(ResourceHelper.getStringResource(RuntimeEnvironment.getApplication(), "no_such_string"));

        String[] keys = {"a", null, "c"};
        String[] values = {"1", "2"};
        // Keys and values pair by index.
        assertEquals("1", ResourceHelper.lookupArrayValue("a", keys, values));
        // A null key matches the null entry, so nulls compare as equal.
        assertEquals("2", ResourceHelper.lookupArrayValue(null, keys, values));
        // Keys past the end of the values array never match.
        assertNull(ResourceHelper.lookupArrayValue("c", keys, values));
    }

    /**
     * A fresh Parcel per request, with the token first; callers append their arguments after it.
     */
    private static Parcel request() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private static void setUserProperty(IBinder binder, n9 property) throws Exception {
        Parcel data = request();
        // Both objects go in preceded by 1, marking each as present.
        data.writeInt(1);
        property.writeToParcel(data, 0);
        data.writeInt(1);
        new v9("com.jaldalia.forexcurrencies").writeToParcel(data, 0);
        Parcel reply = Parcel.obtain();
        // Code 2 stores the item, and the reply is checked only for an exception.
        binder.transact(2, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
    }

    private static String appInstanceId(IBinder binder) throws Exception {
        Parcel data = request();
        // The single argument of code 11 is sent as absent, yet the reply still carries an id.
        data.writeInt(0);
        Parcel reply = Parcel.obtain();
        binder.transact(11, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply.readString();
    }
}
