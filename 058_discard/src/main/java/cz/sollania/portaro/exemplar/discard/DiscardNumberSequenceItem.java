/*
 * Immutable value that renders one discard number as text and yields the following one. getValue
 * builds the string, and next copies every field but the number, so all items stepped from one
 * item share its sequence id, prefix, length and suffix.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.sequence.SequenceItem;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * One discard number of a sequence (def_ubyt_rady): prefix, number zero-padded to the body length,
 * suffix.
 */
@Value
public class DiscardNumberSequenceItem implements SequenceItem {

    @NonNull Integer sequenceId;
    @Nullable String prefix;
    long number;
    @Nullable Integer length;
    @Nullable String suffix;

    @Override
    public @NonNull String getValue() {
        String body = String.valueOf(number);
        // Padding happens only when a length is set and the digits are shorter: number 5 with
        // length 3 gives "005". A longer body such as 1234 with length 3 stays "1234" and is never
        // cut.
        if (length != null && body.length() < length) {
            body = "0".repeat(length - body.length()) + body;
        }
        // A null prefix or suffix adds nothing, so with both null the value is just the digits.
        return (prefix == null ? "" : prefix) + body + (suffix == null ? "" : suffix);
    }

    @Override
    public DiscardNumberSequenceItem next() {
        // Example: the item for 5 yields the item for 6, with the same padding, so "005" becomes
        // "006".
        return new DiscardNumberSequenceItem(sequenceId, prefix, number + 1, length, suffix);
    }
}
