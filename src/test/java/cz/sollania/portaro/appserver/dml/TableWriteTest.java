/*
 * Checks the values TableWrite.addDateCol puts into an insert's columns: a Date with false becomes
 * a Prague day, an Instant with true becomes an ISO-8601 instant, and a null Instant becomes a key
 * mapped to null.
 */
package cz.sollania.portaro.appserver.dml;

import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TableWriteTest {

    @Test
    void dateColumnIsWrittenAsPragueDayOrIsoInstant() {
        // 23:30 UTC on 4 March is 00:30 on 5 March in Prague (UTC+1), which is why the day column
        // expects 2024-03-05.
        Instant lateEveningUtc = Instant.parse("2024-03-04T23:30:00Z");
        TableWrite tw = TableWrite.createInsert("mvs_zadanky")
                .addDateCol("dat_zajemdo", Date.from(lateEveningUtc), false)
                .addDateCol("cas", lateEveningUtc, true)
                .addDateCol("prazdne", (Instant) null, false);

        assertEquals("2024-03-05", tw.getCols().get("dat_zajemdo"));
        assertEquals("2024-03-04T23:30:00Z", tw.getCols().get("cas"));
        assertTrue(tw.getCols().containsKey("prazdne"));
        assertNull(tw.getCols().get("prazdne"));
    }
}
