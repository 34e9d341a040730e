package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.sequence.SequenceItem;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * One card number of a sequence (row of def_cten_cisleg): prefix and number zero-padded to the
 * digits count, e.g. prefix "A", number 42, 6 digits gives "A000042". Saving the item stores its
 * number as the last used one.
 */
@Value
public class CardNumberSequenceItem implements SequenceItem, Valuable<String> {

    @NonNull Long sequenceId;
    @Nullable String prefix;
    long number;
    @NonNull Integer digitsCount;

    @Override
    public @NonNull String getValue() {
        String body = String.valueOf(number);
        if (body.length() < digitsCount) {
            body = "0".repeat(digitsCount - body.length()) + body;
        }
        return (prefix == null ? "" : prefix) + body;
    }

    @Override
    public CardNumberSequenceItem next() {
        return new CardNumberSequenceItem(sequenceId, prefix, number + 1, digitsCount);
    }
}
