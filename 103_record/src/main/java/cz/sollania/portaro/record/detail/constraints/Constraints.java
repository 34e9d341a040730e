package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.RecordFieldFinder;
import cz.sollania.portaro.record.detail.value.LocalDateFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.fond.Fond;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Supplier;

import lombok.NonNull;

/// Factory methods for defining record constraints and the value resolvers they use.
public class Constraints {

    /**
     * The record must belong to the given fond.
     */
    public static RecordHasFondDef mustHaveFond(@NonNull Fond fond) {
        return new RecordHasFondDef(fond);
    }

    /**
     * Resolves the origin reference held in the given field of the source record.
     */
    public static FieldOriginReferenceResolver sourceRecordOriginRefIn(@NonNull FieldTypeId originFieldTypeId) {
        return new FieldOriginReferenceResolver(originFieldTypeId);
    }

    /**
     * Resolves the target reference held in the given field of the source record.
     */
    public static FieldTargetReferenceResolver sourceRecordTargetRefIn(@NonNull FieldTypeId refFieldTypeId) {
        return new FieldTargetReferenceResolver(refFieldTypeId);
    }

    /// Returns a [FieldValueResolver] which resolves a value of the source record using the given field finder.
    public static <VH extends ScalarFieldValue<VH, ?>, RET> FieldValueResolver<VH, RET> sourceRecordFieldValue(
            @NonNull RecordFieldFinder<VH, RET> fieldFinder) {
        return new FieldValueResolver<>(fieldFinder);
    }

    /// Returns a [FieldValueResolver] which extracts a local date from the source record field specified by the
    /// `field` parameter.
    public static FieldValueResolver<LocalDateFieldValue, LocalDate> sourceRecordLocalDateFieldValue(
            @NonNull String field) {

        // the resulting type is LocalDate
        return Constraints.sourceRecordFieldValue(
                RecordFieldFinder.byDeepTypeId(field(field), LocalDateFieldValue::extract));
    }

    /**
     * The date in the given field is turned into an instant in the Czech time zone, so the same
     * date maps to a different instant than it would in UTC.
     */
    public static FieldValueResolver<LocalDateFieldValue, Instant> sourceRecordDateAsInstantInCzechTZFieldValue(
            @NonNull String field) {
        final ZoneId timezone = CoreConstants.CZECH_TIME_ZONE_ID;
        RecordFieldFinder<LocalDateFieldValue, Instant> fieldFinder = RecordFieldFinder.byDeepTypeId(
                field(field), f -> LocalDateFieldValue.extractAsInstant(f, timezone));

        return Constraints.sourceRecordFieldValue(fieldFinder);
    }

    /// Returns a resolver which always resolves to the value of the given supplier.
    public static <T> ConstantValueResolver<T> constant(@NonNull Supplier<T> value) {
        return new ConstantValueResolver<>(value);
    }

    /**
     * The string must be in the format that `FieldTypeId.parse` accepts; the factory methods above
     * that take a field name pass it through here.
     */
    public static FieldTypeId field(String fieldTypeId) {
        return FieldTypeId.parse(fieldTypeId);
    }
}
