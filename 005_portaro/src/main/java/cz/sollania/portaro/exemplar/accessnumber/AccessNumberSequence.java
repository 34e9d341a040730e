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

    /**
     * Whether the access number is of this sequence: prefix, digits (as many as the length, if
     * set) and suffix.
     */
    public boolean matches(String accessNumber) {
        String p = prefix == null ? "" : prefix;
        String s = suffix == null ? "" : suffix;
        if (accessNumber == null || !accessNumber.startsWith(p) || !accessNumber.endsWith(s) || accessNumber.length() <= p.length() + s.length()) {
            return false;
        }
        String body = accessNumber.substring(p.length(), accessNumber.length() - s.length());
        return body.chars().allMatch(Character::isDigit) && (length == null || body.length() == length);
    }

    /**
     * The sequence item of a known access number of this sequence (see {@link #matches}).
     */
    public AccessNumberSequenceItem createKnown(String accessNumber) {
        String body = accessNumber.substring(prefix == null ? 0 : prefix.length(), accessNumber.length() - (suffix == null ? 0 : suffix.length()));
        return new AccessNumberSequenceItem(prefix, Long.parseLong(body), length, suffix);
    }
}
