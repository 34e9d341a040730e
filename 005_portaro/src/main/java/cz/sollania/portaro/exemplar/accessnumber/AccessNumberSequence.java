package cz.sollania.portaro.exemplar.accessnumber;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.fond.Fond;

import org.jspecify.annotations.Nullable;

import lombok.NonNull;
import lombok.Value;

/**
 * Access number sequence definition (def_prircis_rady): for a fond and location, the prefix
 * (prir_pref), the last number given (prir_telo), its length (prir_delka) and suffix (prir_suff).
 */
@Value
public class AccessNumberSequence implements Identified<Integer> {

    @NonNull Integer id;
    @Nullable Fond fond;
    @Nullable Location location;
    @Nullable String prefix;
    long lastNumber;
    @Nullable Integer length;
    @Nullable String suffix;

    /**
     * The last number given from this sequence.
     */
    public AccessNumberSequenceItem createLast() {
        return new AccessNumberSequenceItem(prefix, lastNumber, length, suffix);
    }
}
