package cz.sollania.portaro.sequence;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.Value;

/**
 * Sequence item whose next value increments the trailing number of the value, keeping the prefix
 * and the number width ("A/009" -> "A/010"); a value without a trailing number gets "1" appended.
 * The default item is "0", so its next is "1".
 */
@Value
public class DefaultSequenceItem implements SequenceItem {

    private static final Pattern TRAILING_NUMBER = Pattern.compile("^(.*?)(\\d+)$");

    @NonNull String value;

    public DefaultSequenceItem() {
        this("0");
    }

    public DefaultSequenceItem(@NonNull String value) {
        this.value = value;
    }

    @Override
    public DefaultSequenceItem next() {
        Matcher m = TRAILING_NUMBER.matcher(value);
        if (!m.matches()) {
            return new DefaultSequenceItem(value + "1");
        }
        String number = new BigInteger(m.group(2)).add(BigInteger.ONE).toString();
        String padded = "0".repeat(Math.max(0, m.group(2).length() - number.length())) + number;
        return new DefaultSequenceItem(m.group(1) + padded);
    }
}
