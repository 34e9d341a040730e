/*
 * Builds and checks SIP2 checksums and extracts title text and a print line from a catalog record.
 * The checksum is the two's complement of the byte sum of the message, up to and including the
 * "AZ" tag, printed as four uppercase hex digits.
 */
package cz.sollania.portaro.sip2;

import cz.sollania.portaro.record.Record;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import lombok.NonNull;

public class Sip2Util {

    public static final String CHECKSUM_FIELD_NAME = "AZ";

    public static String getTitleIdentifier(@NonNull Record document) {
        return document.query("245.abnpc")
                .getRaw();
    }

    public static String getDocumentAndExemplarPrintLine(Record document, String itemIdentifier) {
        return "%s %s".formatted(
                itemIdentifier,
                document.getName()
        );
    }

    public static Optional<String> getDeclaredChecksum(@NonNull String message) {
        // Expects the message to end with "AZ" plus four hex digits, so the last six characters
        // hold the tag and the checksum. A message shorter than six characters makes substring
        // throw.
        final var tail = message.substring(message.length() - 6);
        if (!tail.startsWith(CHECKSUM_FIELD_NAME)) {
            return Optional.empty();
        }
        return Optional.of(tail.substring(2));
    }

    public static Optional<String> getComputedChecksum(@NonNull String message) {
        final var tail = message.substring(message.length() - 6);
        if (!tail.startsWith(CHECKSUM_FIELD_NAME)) {
            return Optional.empty();
        }
        // Drops only the four checksum digits and keeps "AZ" in the summed text, matching
        // appendChecksum.
        final var truncated = message.substring(0, message.length() - 4);
        return Optional.of(calculateChecksum(truncated));
    }

    public static String appendChecksum(@NonNull String message) {
        final var input = message + CHECKSUM_FIELD_NAME;
        return input + Sip2Util.calculateChecksum(input);
    }

    public static String calculateChecksum(String data) {
        int checksum = 0;

        for (byte b : data.getBytes(StandardCharsets.UTF_8)) {
            checksum += b & 0xFF;
        }

        // For example, bytes summing to 0x01A3 give -0x01A3 masked to 0xFE5D.
        checksum = (-checksum) & 0xFFFF;
        // checksum field is always 4 hex digits
        return String.format("%04X", checksum);
    }
    
}
