/*
 * Wraps a field finder together with an extractor so a caller can pull one typed value straight
 * from a Record instead of from its field container. Lombok's @Delegate forwards the FieldFinder
 * methods to the wrapped finder. The four Record methods pass record.getDetail() and the stored
 * extractor into those forwarded container methods. The static factories build the finder by deep
 * type id and choose the extractor: a field's record link, or its single origin.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;

import jakarta.annotation.Nonnull;

import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Delegate;

@RequiredArgsConstructor
public class RecordFieldFinder<VH extends ScalarFieldValue<VH, ?>, RET> implements FieldFinder<FieldContainer, Field<VH>> {

    /**
     * Provides every FieldFinder method; this class adds no search logic of its own.
     */
    @Delegate
    @Nonnull
    private final FieldFinder<FieldContainer, Field<VH>> delegate;
    /**
     * Applied to the matched fields to produce the RET value that the Record methods return.
     */
    @NonNull
    private final Function<? super Field<VH>, ? extends Optional<RET>> extractor;

    public static <T extends ScalarFieldValue<T, ?>, RET> RecordFieldFinder<T, RET> byDeepTypeId(@NonNull FieldTypeId typeId, @NonNull Function<? super Field<T>, ? extends Optional<RET>> extractor) {
        return new RecordFieldFinder<T, RET>(FieldFinders.byDeepTypeId(typeId), extractor);
    }

    public static <VH extends ScalarFieldValue<VH, ?>> RecordFieldFinder<VH, RecordIdFondPair> targetReferenceByDeepTypeId(@NonNull FieldTypeId typeId) {
        return byDeepTypeId(typeId, Field::getRecordLink);
    }

    public static <VH extends ScalarFieldValue<VH, ?>> RecordFieldFinder<VH, RecordIdFondPair> originReferenceByDeepTypeId(@NonNull FieldTypeId typeId) {
        return byDeepTypeId(typeId, Field::getMaxOneOrigin);
    }

    public @NonNull Optional<RET> findFirstIn(Record record) {
        return findFirstIn(record.getDetail(), extractor);
    }

    public @NonNull RET getFirstIn(Record record) {
        return getFirstIn(record.getDetail(), extractor);
    }

    public @NonNull Optional<RET> findSingleIn(Record record) {
        return findSingleIn(record.getDetail(), extractor);
    }

    public @NonNull RET getSingleIn(Record record) {
        return getSingleIn(record.getDetail(), extractor);
    }

    @Override
    public String toString() {
        return "RecordFieldFinder{->" + delegate + ", extractor=" + extractor + "}";
    }

}
