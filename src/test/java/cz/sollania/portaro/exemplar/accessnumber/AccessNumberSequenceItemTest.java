/*
 * Checks that an access-number sequence item renders as prefix, zero-padded body and suffix, and
 * that successors count the body upwards.
 */
package cz.sollania.portaro.exemplar.accessnumber;

import cz.sollania.portaro.sequence.SequenceItem;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessNumberSequenceItemTest {

    @Test
    void nextAccessNumberIsZeroPaddedToBodyLengthBetweenPrefixAndSuffix() {
        // Prefix "K", body 41 padded to 6 digits and suffix "/A" give "K000041/A"; next() adds one
        // to the body, so "K000042/A".
        var last = new AccessNumberSequenceItem("K", 41, 6, "/A");
        assertEquals("K000041/A", last.getValue());
        assertEquals("K000042/A", last.next().getValue());
        assertTrue(last.next().isSame("K000042/A"));
    }

    @Test
    void candidatesStreamFromCurrentOnwardsAndBodyMayOutgrowItsLength() {
        // A null prefix and suffix add nothing, and body length 2 is only a minimum width, so 99
        // is followed by the three-digit "100".
        var start = new AccessNumberSequenceItem(null, 98, 2, null);
        List<String> values = SequenceItem.streamWithCurrentFirst(start).limit(3).map(SequenceItem::getValue).toList();
        assertEquals(List.of("98", "99", "100"), values);
    }
}
