/*
 * Checks SIP2 checksum handling. appendChecksum adds the AZ field with a checksum over the
 * message. of splits a trailing checksum field from the body and compares it with one computed
 * from the body, and ofChecksum takes the declared checksum directly.
 */
package cz.sollania.portaro.sip2;

import org.junit.jupiter.api.Test;

import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Sip2ChecksumableMessageTest {

    @Test
    void checksumIsTheNegatedSumOfTheCharactersUpToAz() {
        // the request-resend message of the SIP2 specification
        assertEquals("96AZFEF6", Sip2ChecksumableMessage.appendChecksum("96"));
    }

    @Test
    void aTrailingChecksumFieldIsSplitOffAndChecked() {
        // The carriage return that ends a SIP2 message follows the checksum, and of leaves it out
        // of the body.
        String message = Sip2ChecksumableMessage.appendChecksum("9900802.00AY1") + "\r";

        Sip2ChecksumableMessage parsed = Sip2ChecksumableMessage.of(message);

        assertEquals("9900802.00AY1", parsed.body());
        assertTrue(parsed.isDeclaredSameAsComputed());
        // A declared checksum of 0000 does not match the one computed for this body.
        assertFalse(Sip2ChecksumableMessage.ofChecksum("9900802.00AY1", "0000").isDeclaredSameAsComputed());
    }

    @Test
    void aMessageWithoutChecksumIsAllBody() {
        Sip2ChecksumableMessage parsed = Sip2ChecksumableMessage.of("9900802.00\r");

        assertEquals("9900802.00", parsed.body());
        // Without an AZ field the declared checksum is empty, and all text before the carriage
        // return is body.
        assertEquals(Optional.empty(), parsed.declaredChecksum());
    }

}
