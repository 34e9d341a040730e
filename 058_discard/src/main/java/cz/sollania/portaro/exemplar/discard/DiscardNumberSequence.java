package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.commons.object.Identified;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Discard number sequence definition (def_ubyt_rady): prefix, the last number given, its length
 * and suffix.
 */
@Value
public class DiscardNumberSequence implements Identified<Integer> {

    @NonNull Integer id;
    @Nullable String prefix;
    long lastNumber;
    @Nullable Integer length;
    @Nullable String suffix;

    /**
     * The last number given from this sequence.
     */
    public DiscardNumberSequenceItem createLast() {
        return new DiscardNumberSequenceItem(id, prefix, lastNumber, length, suffix);
    }
}
