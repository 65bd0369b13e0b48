/*
 * Unit tests for AdEntry with no Android runtime: parsing an ad-info string into zone id and
 * direct order, and the bidding sort by price followed by renumbering of orders.
 */
package com.prilatec.sdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AdEntryTest {
    @Test
    public void adInfoSplitsZoneAndDirectOrder() {
        // The part after the colon becomes the direct number, kept as a string; with no colon it
        // is the empty string.
        AdEntry direct = new AdEntry("zone-a:2");
        assertEquals("zone-a", direct.getZoneid());
        assertEquals("2", direct.getDirectNo());
        AdEntry plain = new AdEntry("zone-a");
        assertEquals("zone-a", plain.getZoneid());
        assertEquals("", plain.getDirectNo());
    }

    private static AdEntry entry(int order, String price) {
        AdEntry entry = new AdEntry("z");
        entry.setOrder(order);
        entry.setPrice(price);
        return entry;
    }

    @Test
    public void biddingOrderSortsByPriceAndRenumbers() {
        // Prices are strings and one is empty; "10" must sort above "2.25", so the comparison is
        // numeric, since as text "10" sorts before "2.25". The empty price ends up last.
        List<AdEntry> list = new ArrayList<>(Arrays.asList(entry(1, "0.5"), entry(2, ""), entry(3, "2.25"), entry(4, "10")));
        Collections.sort(list, new AdEntry.CompareFPDesc());
        // Renumbering gives orders 1 to 4 following the sorted positions.
        List<AdEntry> renumbered = AdEntry.processNewAdList(list);
        assertEquals(Arrays.asList("10", "2.25", "0.5", ""), renumbered.stream().map(AdEntry::getPrice).collect(java.util.stream.Collectors.toList()));
        assertEquals(Arrays.asList(1, 2, 3, 4), renumbered.stream().map(AdEntry::getOrder).collect(java.util.stream.Collectors.toList()));

        // Reversing and then sorting ascending by order brings order 1, the "10" entry, back to
        // the front.
        Collections.sort(renumbered, Collections.reverseOrder(new AdEntry.CompareOrderAsc()));
        Collections.sort(renumbered, new AdEntry.CompareOrderAsc());
        assertEquals("10", renumbered.get(0).getPrice());
    }
}
