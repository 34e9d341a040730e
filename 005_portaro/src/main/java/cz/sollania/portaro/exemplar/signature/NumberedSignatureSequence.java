/*
 * Recognises and produces signatures of one numbered sequence. parseNumber is shared by matches
 * and createKnown: it strips the prefix and suffix and accepts only a digit body of the required
 * length. createKnown starts an item at the parsed number, and createLast starts one at the
 * definition's lastNumber. Item.next then counts up from there. For example, prefix "S", length 5:
 * "S00042" parses to 42, and next gives "S00043".
 */
package cz.sollania.portaro.exemplar.signature;

import cz.sollania.portaro.commons.object.Identified;

import org.jspecify.annotations.Nullable;

import lombok.NonNull;
import lombok.Value;

/**
 * Signature sequence of the form prefix, number (zero-padded to length when given), suffix, e.g.
 * prefix "S", length 5 gives "S00042". Items from known signatures carry knownAuthenticity, items
 * continuing the definition's last number carry lastAuthenticity. With title signatures (copies of a
 * title share its signature) the item of a known signature is followed by itself.
 */
@Value
public class NumberedSignatureSequence implements SignatureSequence<NumberedSignatureSequence.Item>, Identified<Integer> {

    @NonNull Integer id;
    @Nullable String prefix;
    long lastNumber;
    @Nullable Integer length;
    @Nullable String suffix;
    double knownAuthenticity;
    double lastAuthenticity;
    boolean titleSignatures;

    @Override
    public boolean matches(String signature) {
        return parseNumber(signature) != null;
    }

    @Override
    public Item createKnown(String signature) {
        Long number = parseNumber(signature);
        if (number == null) {
            throw new IllegalArgumentException("Signature '%s' does not belong to signature sequence %s".formatted(signature, id));
        }
        // The item is marked repeated only when title signatures are on, so its next() keeps
        // returning the known signature.
        return new Item(prefix, number, length, suffix, knownAuthenticity, titleSignatures);
    }

    @Override
    public Item createLast() {
        // Never repeated, so next() on this item gives lastNumber + 1, e.g. 41 gives "S00042".
        return new Item(prefix, lastNumber, length, suffix, lastAuthenticity, false);
    }

    private @Nullable Long parseNumber(@Nullable String signature) {
        String pref = prefix == null ? "" : prefix;
        String suff = suffix == null ? "" : suffix;
        // The length test rejects an empty body, e.g. prefix "S" with suffix "/A" rejects "S/A". A
        // prefix and suffix that overlap in a short signature are rejected as well.
        if (signature == null || signature.length() <= pref.length() + suff.length() || !signature.startsWith(pref) || !signature.endsWith(suff)) {
            return null;
        }
        String body = signature.substring(pref.length(), signature.length() - suff.length());
        // With a length set, padding is required: for length 5, "S42" does not match, but "S00042"
        // does.
        if (length != null && body.length() != length) {
            return null;
        }
        // At most 18 digits always fits in a long (whose maximum has 19 digits), so parseLong
        // cannot overflow here.
        if (body.length() > 18 || !body.chars().allMatch(Character::isDigit)) {
            return null;
        }
        return Long.parseLong(body);
    }

    @Value
    public static class Item implements SignatureSequenceItem {

        @Nullable String prefix;
        long number;
        @Nullable Integer length;
        @Nullable String suffix;
        double authenticity;
        boolean repeated;

        @Override
        public @NonNull String getValue() {
            String body = String.valueOf(number);
            if (length != null && body.length() < length) {
                // Padding only fills up; a number longer than length is kept whole, e.g. length 3
                // and 1234 gives "1234".
                body = "0".repeat(length - body.length()) + body;
            }
            return (prefix == null ? "" : prefix) + body + (suffix == null ? "" : suffix);
        }

        @Override
        public Item next() {
            // A repeated item returns itself forever, and every new item built here is not
            // repeated, so counting goes on normally.
            return repeated ? this : new Item(prefix, number + 1, length, suffix, authenticity, false);
        }
    }
}
