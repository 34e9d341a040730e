package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSequenceItemLoader;
import cz.sollania.portaro.exemplar.ExemplarSequenceQueryDto;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequence;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.accessnumber.SpringDbAccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.signature.NumberedSignatureSequence;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.exemplar.signature.SpringDbSignatureSequenceLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Move of an access number or signature sequence to the number an exemplar takes from it: the
 * sequence row (table, key columns fond, location (access numbers), prefix/length/suffix) gets the item's number as its
 * last number; only the rows of the record's fond or of all fonds (and of the exemplar's location or of all) are moved.
 * A saved access number or signature "takes" a number when it equals the next free item a sequence
 * offers before the save; an access number or signature sequence row (of the fond, of all fonds) is moved only when the
 * item lies beyond its last number, so that a signature numbered on from one of the title's own, or a number of a lower
 * row of the same prefix, leaves it where it is and it is never moved back.
 */
record ExemplarSequenceAdvance(@NonNull String table, @NonNull Map<String, @Nullable Object> keyCols, @NonNull String numberColumn, long number) {

    static List<ExemplarSequenceAdvance> of(@NonNull Exemplar exemplar,
                                            @NonNull Record record,
                                            @NonNull ExemplarSequenceItemLoader<AccessNumberSequenceItem> accessNumberSequenceItemLoader,
                                            @NonNull ExemplarSequenceItemLoader<SignatureSequenceItem> signatureSequenceItemLoader,
                                            @NonNull SignatureSequenceLoader signatureSequenceLoader,
                                            @NonNull AccessNumberSequenceLoader accessNumberSequenceLoader) {
        ExemplarSequenceQueryDto query = new ExemplarSequenceQueryDto(record, exemplar.getDepartment(), exemplar.getLocation());
        List<ExemplarSequenceAdvance> result = new ArrayList<>();
        if (exemplar.getAccessNumber() != null && !exemplar.getAccessNumber().isBlank()) {
            for (AccessNumberSequenceItem item : accessNumberSequenceItemLoader.get(query)) {
                if (item.isSame(exemplar.getAccessNumber())) {
                    List<AccessNumberSequence> sequences = accessNumberSequenceLoader.getByFondAndLocation(record.getFond(), exemplar.getLocation());
                    for (Map<String, @Nullable Object> scope : scopes(SpringDbAccessNumberSequenceLoader.FK_DOKFOND, record, SpringDbAccessNumberSequenceLoader.FK_LOKACE, exemplar.getLocation())) {
                        if (item.getNumber() > lastNumber(item, scope, sequences)) {
                            result.add(new ExemplarSequenceAdvance(SpringDbAccessNumberSequenceLoader.TABLE,
                                    keyCols(scope, SpringDbAccessNumberSequenceLoader.PRIR_PREF, item.getPrefix(), SpringDbAccessNumberSequenceLoader.PRIR_DELKA, item.getLength(), SpringDbAccessNumberSequenceLoader.PRIR_SUFF, item.getSuffix()),
                                    SpringDbAccessNumberSequenceLoader.PRIR_TELO, item.getNumber()));
                        }
                    }
                }
            }
        }
        if (exemplar.getSignature() != null && !exemplar.getSignature().isBlank()) {
            for (SignatureSequenceItem item : signatureSequenceItemLoader.get(query)) {
                if (item instanceof NumberedSignatureSequence.Item numbered && numbered.isSame(exemplar.getSignature())) {
                    for (Map<String, @Nullable Object> scope : scopes(SpringDbSignatureSequenceLoader.FK_DOKFOND, record, null, null)) {
                        if (numbered.getNumber() > lastNumber(numbered, scope.get(SpringDbSignatureSequenceLoader.FK_DOKFOND) == null ? null : record.getFond(), signatureSequenceLoader)) {
                            result.add(new ExemplarSequenceAdvance(SpringDbSignatureSequenceLoader.TABLE,
                                    keyCols(scope, SpringDbSignatureSequenceLoader.SIGN_PREF, numbered.getPrefix(), SpringDbSignatureSequenceLoader.SIGN_DELKA, numbered.getLength(), SpringDbSignatureSequenceLoader.SIGN_SUFF, numbered.getSuffix()),
                                    SpringDbSignatureSequenceLoader.SIGN_TELO, numbered.getNumber()));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The highest last number of the fond's (for null, the fond-less) signature sequences of the item's prefix, length and suffix.
     */
    private static long lastNumber(NumberedSignatureSequence.Item item, @Nullable Fond fond, SignatureSequenceLoader signatureSequenceLoader) {
        return signatureSequenceLoader.getByFond(fond).stream()
                .filter(sequence -> sequence instanceof NumberedSignatureSequence numbered && Objects.equals(numbered.getPrefix(), item.getPrefix())
                        && Objects.equals(numbered.getLength(), item.getLength()) && Objects.equals(numbered.getSuffix(), item.getSuffix()))
                .mapToLong(sequence -> ((NumberedSignatureSequence) sequence).getLastNumber())
                .max().orElse(Long.MIN_VALUE);
    }

    /**
     * The highest last number of the access number sequences (those of the record's fond and location) of the scope (the
     * fond or none, the location or none) of the item's prefix, length and suffix.
     */
    private static long lastNumber(AccessNumberSequenceItem item, Map<String, @Nullable Object> scope, List<AccessNumberSequence> sequences) {
        return sequences.stream()
                .filter(sequence -> (sequence.getFond() == null) == (scope.get(SpringDbAccessNumberSequenceLoader.FK_DOKFOND) == null)
                        && (sequence.getLocation() == null) == (scope.get(SpringDbAccessNumberSequenceLoader.FK_LOKACE) == null)
                        && Objects.equals(sequence.getPrefix(), item.getPrefix()) && Objects.equals(sequence.getLength(), item.getLength()) && Objects.equals(sequence.getSuffix(), item.getSuffix()))
                .mapToLong(AccessNumberSequence::getLastNumber)
                .max().orElse(Long.MIN_VALUE);
    }

    /**
     * The fond (and location) columns of the sequence rows the loaders apply to the record (and location): its own fond
     * or none, its own location or none; a row of another fond or location with the same prefix is not moved.
     */
    private static Set<Map<String, @Nullable Object>> scopes(String fondColumn, Record record, @Nullable String locationColumn, @Nullable Location location) {
        Set<Map<String, @Nullable Object>> scopes = new LinkedHashSet<>();
        for (Object fondId : Arrays.asList(record.getFond() == null ? null : record.getFond().getId(), null)) {
            for (Object locationId : Arrays.asList(location == null ? null : location.getId(), null)) {
                Map<String, @Nullable Object> scope = new LinkedHashMap<>();
                scope.put(fondColumn, fondId);
                if (locationColumn != null) {
                    scope.put(locationColumn, locationId);
                }
                scopes.add(scope);
            }
        }
        return scopes;
    }

    private static Map<String, @Nullable Object> keyCols(Map<String, @Nullable Object> scope, String prefixColumn, @Nullable String prefix, String lengthColumn, @Nullable Integer length, String suffixColumn, @Nullable String suffix) {
        Map<String, @Nullable Object> cols = new LinkedHashMap<>(scope);
        cols.put(prefixColumn, prefix);
        cols.put(lengthColumn, length);
        cols.put(suffixColumn, suffix);
        return cols;
    }
}
