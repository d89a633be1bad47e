package com.nortetra.anydeskandroid;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

/** The search rule of the trace, ACL and tag lists: every space-separated term must match, case-insensitively. */
public class StringFilterListTest {
    private int changes;
    private int resets;

    private final StringFilterList list = new StringFilterList() {
        @Override
        public void onItemsChanged() {
            changes++;
        }

        @Override
        public void onFilterReset() {
            resets++;
        }
    };

    @Test
    public void narrowingFiltersInPlaceAndOtherFiltersReset() {
        list.addFiltered(new ArrayList<>(Arrays.asList("Alpha one", "beta two", "alpha TWO")));
        list.setFilter("al");
        assertEquals(Arrays.asList("Alpha one", "alpha TWO"), list.getItems());
        list.setFilter("al two");
        assertEquals(Arrays.asList("alpha TWO"), list.getItems());
        assertEquals(2, changes);
        assertEquals(0, resets);

        list.setFilter("beta");
        assertEquals(1, resets);
        list.clear();
        list.addFiltered(new ArrayList<>(Arrays.asList("Alpha one", "beta two")));
        assertEquals(Arrays.asList("beta two"), list.getItems());
    }
}
