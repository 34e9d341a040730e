package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSequenceItemLoader;
import cz.sollania.portaro.exemplar.ExemplarSequenceQueryDto;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.SpringDbAccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.signature.NumberedSignatureSequence;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.exemplar.signature.SpringDbSignatureSequenceLoader;
import cz.sollania.portaro.record.Record;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Move of an access number or signature sequence to the number an exemplar takes from it: the
 * sequence row (table, key columns prefix/length/suffix) gets the item's number as its last number.
 * A saved access number or signature "takes" a number when it equals the next free item a sequence
 * offers before the save; a signature numbered on from one of the title's own (an item below the
 * sequence's last number) leaves the sequence where it is, so that it is never moved back.
 */
record ExemplarSequenceAdvance(@NonNull String table, @NonNull Map<String, @Nullable Object> keyCols, @NonNull String numberColumn, long number) {

    static List<ExemplarSequenceAdvance> of(@NonNull Exemplar exemplar,
                                            @NonNull Record record,
                                            @NonNull ExemplarSequenceItemLoader<AccessNumberSequenceItem> accessNumberSequenceItemLoader,
                                            @NonNull ExemplarSequenceItemLoader<SignatureSequenceItem> signatureSequenceItemLoader,
                                            @NonNull SignatureSequenceLoader signatureSequenceLoader) {
        ExemplarSequenceQueryDto query = new ExemplarSequenceQueryDto(record, exemplar.getDepartment(), exemplar.getLocation());
        List<ExemplarSequenceAdvance> result = new ArrayList<>();
        if (exemplar.getAccessNumber() != null && !exemplar.getAccessNumber().isBlank()) {
            for (AccessNumberSequenceItem item : accessNumberSequenceItemLoader.get(query)) {
                if (item.isSame(exemplar.getAccessNumber())) {
                    result.add(new ExemplarSequenceAdvance(SpringDbAccessNumberSequenceLoader.TABLE,
                            keyCols(SpringDbAccessNumberSequenceLoader.PRIR_PREF, item.getPrefix(), SpringDbAccessNumberSequenceLoader.PRIR_DELKA, item.getLength(), SpringDbAccessNumberSequenceLoader.PRIR_SUFF, item.getSuffix()),
                            SpringDbAccessNumberSequenceLoader.PRIR_TELO, item.getNumber()));
                }
            }
        }
        if (exemplar.getSignature() != null && !exemplar.getSignature().isBlank()) {
            for (SignatureSequenceItem item : signatureSequenceItemLoader.get(query)) {
                if (item instanceof NumberedSignatureSequence.Item numbered && numbered.isSame(exemplar.getSignature())
                        && numbered.getNumber() > lastNumber(numbered, record, signatureSequenceLoader)) {
                    result.add(new ExemplarSequenceAdvance(SpringDbSignatureSequenceLoader.TABLE,
                            keyCols(SpringDbSignatureSequenceLoader.SIGN_PREF, numbered.getPrefix(), SpringDbSignatureSequenceLoader.SIGN_DELKA, numbered.getLength(), SpringDbSignatureSequenceLoader.SIGN_SUFF, numbered.getSuffix()),
                            SpringDbSignatureSequenceLoader.SIGN_TELO, numbered.getNumber()));
                }
            }
        }
        return result;
    }

    /**
     * The highest last number of the record's signature sequences of the item's prefix, length and suffix.
     */
    private static long lastNumber(NumberedSignatureSequence.Item item, Record record, SignatureSequenceLoader signatureSequenceLoader) {
        return Stream.concat(signatureSequenceLoader.getByFond(record.getFond()).stream(), signatureSequenceLoader.getByFond(null).stream())
                .filter(sequence -> sequence instanceof NumberedSignatureSequence numbered && Objects.equals(numbered.getPrefix(), item.getPrefix())
                        && Objects.equals(numbered.getLength(), item.getLength()) && Objects.equals(numbered.getSuffix(), item.getSuffix()))
                .mapToLong(sequence -> ((NumberedSignatureSequence) sequence).getLastNumber())
                .max().orElse(Long.MIN_VALUE);
    }

    private static Map<String, @Nullable Object> keyCols(String prefixColumn, @Nullable String prefix, String lengthColumn, @Nullable Integer length, String suffixColumn, @Nullable String suffix) {
        Map<String, @Nullable Object> cols = new LinkedHashMap<>();
        cols.put(prefixColumn, prefix);
        cols.put(lengthColumn, length);
        cols.put(suffixColumn, suffix);
        return cols;
    }
}
