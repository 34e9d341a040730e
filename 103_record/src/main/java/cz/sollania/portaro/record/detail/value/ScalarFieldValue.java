/*
 * Common contract for field values that hold exactly one value, limited to the eight permitted
 * types. Each one exposes its raw value, a display label, a localized text and the records it came
 * from. The default methods fix the single-value shape: the value is never empty, is always
 * single, and streams as itself alone.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledRecord;
import cz.sollania.portaro.commons.object.ValuableRecord;
import cz.sollania.portaro.record.RecordIdFondPair;

import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;

public sealed interface ScalarFieldValue<THIS extends ScalarFieldValue<THIS, VALUE>, VALUE>
    extends
    FieldValue<THIS, VALUE>,
    ValuableRecord<VALUE>,
    LabeledRecord
    permits
        AcceptableValueFieldValue,
        BooleanFieldValue,
        DateRangeFieldValue,
        DatetimeRangeFieldValue,
        InstantFieldValue,
        LocalDateFieldValue,
        NumberFieldValue,
        StringFieldValue
{

    /**
     * Vlastní hodnota.
     */
    @Override
    @NonNull
    VALUE value();


    /**
     * Records the value was taken from; the converters in this package fill it with exactly one
     * pair.
     */
    @NonNull
    Set<RecordIdFondPair> origins();

    @Override
    @NonNull
    Text text();

    @NonNull
    String label();


    @Override
    default boolean isEmpty() {
        return false;
    }

    @Override
    default boolean isSingle() {
        return true;
    }

    @Override
    default boolean isSingleOrEmpty() {
        return true;
    }

    /**
     * Unchecked cast that holds only while each implementation passes its own type as THIS, as
     * NumberFieldValue and StringFieldValue do.
     */
    @Override
    default THIS asScalar() {
        return (THIS) this;
    }

    @Override
    default Stream<THIS> streamAtomics() {
        // A one-element stream, so callers that walk atomic values treat a scalar like a vector of
        // length one.
        return Stream.of(asScalar());
    }

}
