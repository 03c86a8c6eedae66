package ui.rates;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalia.forexcurrencies.Activity.MainActivity;
import com.jaldalia.forexcurrencies.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class RatesScreenTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void listFillsFromQuotes() throws Exception {
        TestApp.serveQuotes("USD", "1.0", "EUR", "0.5", "GBP", "0.25", "JPY", "100", "XXX", "3");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RatesFragment fragment = (RatesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TestApp.awaitLoad(fragment);
        RecyclerView list = activity.findViewById(R.id.ratesRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        System.out.println("items " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.tf_currency_big)).getText() + " "
                + ((TextView) row.findViewById(R.id.tf_rate_front)).getText() + " "
                + ((TextView) row.findViewById(R.id.tf_rate_back)).getText());
        }
        System.out.println("time " + ((TextView) activity.findViewById(R.id.tv_update_time)).getText());
    }
}
