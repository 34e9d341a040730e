/*
 * Immutable bar code candidate made of an optional prefix, a number and a minimum digit count;
 * next() advances only the number and keeps the prefix and width.
 */
package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.sequence.SequenceItem;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * One reader bar code: department prefix followed by a number, zero-padded to the digits count.
 */
@Value
public class ReaderBarCodeSequenceItem implements SequenceItem, Valuable<String> {

    @Nullable String prefix;
    long number;
    int digitsCount;

    @Override
    public @NonNull String getValue() {
        String body = String.valueOf(number);
        // A null prefix adds nothing; "WAZ" with 42 and 5 digits gives WAZ00042, while 123456 with
        // 3 digits stays 123456 and is never cut.
        return (prefix == null ? "" : prefix) + "0".repeat(Math.max(0, digitsCount - body.length())) + body;
    }

    @Override
    public ReaderBarCodeSequenceItem next() {
        return new ReaderBarCodeSequenceItem(prefix, number + 1, digitsCount);
    }
}
