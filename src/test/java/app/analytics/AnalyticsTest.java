/*
 * Robolectric tests of the analytics layer: the single GoogleAnalytics instance and its opt-out,
 * trackers and dispatching through the tracking service, the data each hit carries, screen
 * senders, exception hit fields, activity listeners and stack-trace parsing. Each test first calls
 * TestApp.reset().
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.tracking.AppInfo;
import app.tracking.DeviceInfo;
import app.tracking.ScreenInfo;
import app.tracking.TrackingService;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void oneInstanceWhoseOptOutConfigLeavesTheValueWhenItHasNone() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        // The same object comes back whether the application or an activity is passed in.
        assertSame(analytics, GoogleAnalytics.getInstance(Robolectric.buildActivity(Activity.class).get()));

        // Opt-out is set before initialize, and the test requires initialize to keep it when the
        // config has no opt-out value of its own.
        analytics.setAppOptOut(true);
        analytics.initialize();

        assertTrue(analytics.isInitialized());
        assertTrue(analytics.isAppOptOut());
    }

    @Test
    public void trackersAndDispatchesGoThroughTheService() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);

        HitTracker tracker = analytics.getTracker("UA-1");
        // Both calls go to the Dispatcher held by the tracking service, as the values read back
        // below show.
        analytics.dispatchLocalHits();
        analytics.setLocalDispatchPeriod(30);

        assertEquals("UA-1", tracker.getTrackingId());
        // No parser was passed to getTracker, so the one checked here is the stack-trace default.
        assertTrue(tracker.getExceptionParser() instanceof StackTraceExceptionParser);
        // Exactly one dispatchLocalHits call was made, so the count is 1.
        assertEquals(1, TrackingService.getInstance(app).getDispatcher().getDispatchCount());
        assertEquals(30, TrackingService.getInstance(app).getDispatcher().getLocalDispatchPeriod());
    }

    @Test
    public void hitsCarryTheInstallationClientDeviceAndScreenData() {
        Tracker tracker = GoogleAnalytics.getInstance(app).getTracker("UA-1");

        // Without app info only the app id is filled: it equals the installation id, whose random
        // UUID string is 36 characters long.
        AppInfo plain = tracker.createHit().getData(AppInfo.class);
        assertEquals(TrackingService.getInstance(app).getInstallation().getId(), plain.getAppId());
        assertEquals(36, plain.getAppId().length());
        assertNull(plain.getClientName());

        // With app info on, the hit also carries the client name and version, along with device
        // and screen data read for this hit.
        tracker.setIncludeAppInfo(true);
        Hit hit = tracker.createHit();
        assertEquals("Forex Currencies", hit.getData(AppInfo.class).getClientName());
        assertEquals("1.0", hit.getData(AppInfo.class).getClientVersion());
        assertEquals(Build.MODEL, hit.getData(DeviceInfo.class).model);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, hit.getData(ScreenInfo.class).widthPixels);
        // The installation id stays the same for the next hits.
        assertEquals(plain.getAppId(), tracker.createHit().getData(AppInfo.class).getAppId());
    }

    @Test
    public void aScreenKeepsOneSenderAndAnEmptyNameIsRefused() {
        Tracker tracker = GoogleAnalytics.getInstance(app).getTracker("UA-1");

        // Repeating "A" adds no second sender, and a new name adds one, so the hit holds A then B
        // in that order.
        tracker.setScreenName("A");
        tracker.setScreenName("A");
        tracker.setScreenName("B");

        List<String> uris = new ArrayList<>();
        for (HitSender sender : tracker.createHit().getSenders()) uris.add(sender.getUri().toString());
        assertEquals(Arrays.asList("analytics://screen/A", "analytics://screen/B"), uris);
        try {
            // The empty name must throw and leave the two existing senders unchanged.
            tracker.setScreenName("");
            throw new AssertionError("an empty screen name was taken");
        } catch (IllegalArgumentException expected) {
            assertEquals(2, tracker.createHit().getSenders().size());
        }
    }

    @Test
    public void exceptionHitsHoldTypeDescriptionAndFatalFlag() {
        Map<String, String> expected = new HashMap<>();
        expected.put("&t", "exception");
        expected.put("&exd", "boom");
        expected.put("&exf", "1");

        // build returns the parameter map: the type, the description and the fatal flag as "1";
        // false comes out as "0".
        assertEquals(expected, new ExceptionBuilder().setDescription("boom").setFatal(true).build());
        assertEquals("0", new ExceptionBuilder().setFatal(false).build().get("&exf"));
    }

    @Test
    public void listenersHearActivitiesStartAndStop() {
        final List<String> heard = new ArrayList<>();
        GoogleAnalytics.getInstance(app).addActivityListener(new GoogleAnalytics.ActivityListener() {
            @Override
            public void onActivityStarted(Activity activity) {
                heard.add("started");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                heard.add("stopped");
            }
        });

        // setup takes the activity through create, start and resume, then pause and stop end it,
        // so the listener hears one start and one stop, in that order.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();

        assertEquals(Arrays.asList("started", "stopped"), heard);
    }

    @Test
    public void parsedExceptionsNameTheRootCauseAndTheAppsFrame() {
        IllegalStateException cause = new IllegalStateException("inner");
        cause.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("java.util.ArrayList", "get", "ArrayList.java", 427),
                new StackTraceElement("com.jaldalia.forexcurrencies.RatesWidget", "onReceive", "RatesWidget.java", 42)});
        StackTraceExceptionParser parser = new StackTraceExceptionParser(app, Arrays.asList("org.example"));

        // The outer exception is unwrapped to its root cause, the app's own frame is named instead
        // of the library frame above it, and the thread name follows in braces.
        assertEquals("IllegalStateException (@RatesWidget:onReceive:42) {main}",
                parser.parseException("main", new RuntimeException("outer", cause)));

        cause.setStackTrace(new StackTraceElement[] {new StackTraceElement("java.util.ArrayList", "get", "ArrayList.java", 427)});
        // With no app frame the first frame is named, and a null thread name adds no braces.
        assertEquals("IllegalStateException (@ArrayList:get:427)", parser.parseException(null, cause));
        Error noFrames = new Error();
        noFrames.setStackTrace(new StackTraceElement[0]);
        // With no frames at all only the simple class name remains.
        assertEquals("Error", parser.parseException(null, noFrames));
    }
}
