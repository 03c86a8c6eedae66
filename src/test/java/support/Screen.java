package support;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalia.forexcurrencies.Activity.MainActivity;
import com.jaldalia.forexcurrencies.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ui.rates.RatesFragment;

/**
 * The app started from its launcher activity, and what its rates screen shows.
 */
public final class Screen {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final RatesFragment fragment;

    /** The screens that the running test started and has not closed yet. */
    private static final List<Screen> open = new ArrayList<>();

    /**
     * Builds the activity through create, start and resume, then waits for its first rates load.
     */
    public Screen() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Registered as soon as it is built, so closeAll still closes it if the wait for the first
        // load is interrupted.
        open.add(this);
        activity = controller.get();
        fragment = (RatesFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        TestApp.awaitLoad(fragment);
    }

    /**
     * Stops what the test's screens started, so that nothing of theirs runs into the next test: pausing
     * cancels each refresh timer, a cancelled timer's thread ends once a running task has called
     * loadRates, and then each load is let finish before the screen is destroyed.
     */
    public static void closeAll() throws InterruptedException {
        for (Screen screen : open) {
            screen.controller.pause();
        }
        // java.util.Timer names its threads "Timer-" plus a number. Each gets up to 5 s to end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                thread.join(5000);
                if (thread.isAlive()) throw new AssertionError(thread.getName() + " still runs");
            }
        }
        for (Screen screen : open) {
            TestApp.awaitLoad(screen.fragment);
            // awaitLoad waits at most about 5 s and does not fail; this check does.
            if (screen.fragment.isLoading) throw new AssertionError("a rates load still runs");
            screen.controller.stop().destroy();
        }
        open.clear();
    }

    public RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.ratesRecyclerView);
        // An exact 480 × 4000 px layout makes the list bind its rows. A row below 4000 px would
        // have no view holder, and rows() would throw a NullPointerException.
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        list.measure(width, View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Each row, in adapter order, as "EUR/USD 2.0000 0.5000 up". */
    public List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView code = row.findViewById(R.id.tf_currency_big);
            // Only the rating block lacks the currency code view.
            if (code == null) {
                rows.add("rating block");
                continue;
            }
            rows.add(code.getText() + text(row, R.id.tf_currency_small) + " " + text(row, R.id.tf_rate_front) + " "
                    + text(row, R.id.tf_rate_back) + " " + image(row.findViewById(R.id.iv_arrow)));
        }
        return rows;
    }

    public String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The resource name of the image shown, such as "currency_up". */
    public static String image(ImageView view) {
        Drawable drawable = view.getDrawable();
        // "none" when the view shows no image.
        if (drawable == null) return "none";
        int id = shadowOf(drawable).getCreatedFromResId();
        // For example "currency_up" gives "up"; names without that prefix are returned whole.
        return view.getResources().getResourceEntryName(id).replace("currency_", "");
    }
}
