package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.sequence.SequenceItem;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * One reader bar code: department prefix followed by a number.
 */
@Value
public class ReaderBarCodeSequenceItem implements SequenceItem, Valuable<String> {

    @Nullable String prefix;
    long number;

    @Override
    public @NonNull String getValue() {
        return (prefix == null ? "" : prefix) + number;
    }

    @Override
    public ReaderBarCodeSequenceItem next() {
        return new ReaderBarCodeSequenceItem(prefix, number + 1);
    }
}
