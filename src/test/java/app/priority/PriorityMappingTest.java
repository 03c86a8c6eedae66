/*
 * Checks PriorityMapping's two-way conversion between the datatransport Priority constants
 * DEFAULT, VERY_LOW and HIGHEST and the ints 0, 1 and 2, and that an int outside that range
 * throws.
 */
package app.priority;

import static org.junit.Assert.assertEquals;

import com.google.android.datatransport.Priority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriorityMappingTest {

    @Test
    public void prioritiesMapToValuesAndBack() {
        Priority[] priorities = {Priority.DEFAULT, Priority.VERY_LOW, Priority.HIGHEST};
        // The array index is the expected value, so each pass checks both directions for one of 0,
        // 1 and 2.
        for (int value = 0; value < priorities.length; value++) {
            assertEquals(value, PriorityMapping.toValue(priorities[value]));
            assertEquals(priorities[value], PriorityMapping.fromValue(value));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownValueIsRefused() {
        PriorityMapping.fromValue(7);
    }
}
