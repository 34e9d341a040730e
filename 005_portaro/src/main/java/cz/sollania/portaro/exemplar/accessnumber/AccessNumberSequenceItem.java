package cz.sollania.portaro.exemplar.accessnumber;

import cz.sollania.portaro.sequence.SequenceItem;

import org.jspecify.annotations.Nullable;

import lombok.NonNull;
import lombok.Value;

/**
 * One access number of a sequence: prefix, number zero-padded to the body length, suffix (e.g.
 * prefix "K", number 42, length 6 gives "K000042").
 */
@Value
public class AccessNumberSequenceItem implements SequenceItem {

    @Nullable String prefix;
    long number;
    @Nullable Integer length;
    @Nullable String suffix;

    @Override
    public @NonNull String getValue() {
        String body = String.valueOf(number);
        if (length != null && body.length() < length) {
            body = "0".repeat(length - body.length()) + body;
        }
        return (prefix == null ? "" : prefix) + body + (suffix == null ? "" : suffix);
    }

    @Override
    public AccessNumberSequenceItem next() {
        return new AccessNumberSequenceItem(prefix, number + 1, length, suffix);
    }
}
