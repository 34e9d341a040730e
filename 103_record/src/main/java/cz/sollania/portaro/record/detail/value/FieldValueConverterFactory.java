/*
 * Builds FieldValueConverter instances that map each kind of value command to a typed converter,
 * picked according to what a field type needs. createForSimpleSubfield starts from the full
 * default subfield set. When the field's datatype resolves to a codebook of acceptable values, it
 * registers a converter for the string or number command that looks values up in that codebook. It
 * adds a record-reference converter when the field has a root fond. Indicator field codes skip all
 * of this and get a converter backed by the loaded indicator type, while the static methods use no
 * injected state and return fixed sets for control fields, data fields, subfields and unknown
 * indicators.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.record.detail.FieldAcceptableValuesResolver;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.IndicatorType;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class FieldValueConverterFactory {

    /**
     * Maps a field's value datatype to an optional codebook of allowed values; an empty result
     * leaves the default subfield converters as they are.
     */
    @NonNull
    private final FieldAcceptableValuesResolver fieldAcceptableValuesResolver;

    /**
     * Loads the indicator definition for an indicator field type id; only createForIndicator uses
     * it.
     */
    @NonNull
    private final ByIdLoadable<IndicatorType, FieldTypeId> indicatorTypeLoader;

    /**
     * Example: for a field whose datatype has an Integer id type and a resolved codebook, the
     * result holds the default subfield converters and, for NumberValueCommand, a
     * NumericAcceptableValueTypedValueConverter backed by that codebook.
     */
    public FieldValueConverter createForSimpleSubfield(final FieldType<?> fieldType) {

        // Indicator fields never reach the default set, so their converter handles only string
        // commands checked against the indicator's codebook.
        if (FieldTypes.INDICATORS_FIELD_CODES.contains(fieldType.getCode())) {
            return createForIndicator(fieldType.getFieldTypeId());
        }

        final DefaultFieldValueConverter fieldValueConverter = createDefaultForSimpleSubfield();

        final Optional<Codebook<? extends LabeledIdentified<?>, ?>> acceptableValues =
                fieldAcceptableValuesResolver.resolve(fieldType.getValueDatatypeOrThrow());

        if (acceptableValues.isPresent()) {
            // Codebook entries are identified items, so the field's Java type must be Identified;
            // otherwise Assert.state throws IllegalStateException, and the message supplier runs
            // only on failure.
            Assert.state(Identified.class.isAssignableFrom(fieldType.getValueDatatypeOrThrow().getJavaType()),
                    () -> "Acceptable values are only supported for Identified<?> type, " +
                            "but actual datatype of " + fieldType.getValueDatatypeOrThrow() +
                            " in " + fieldType.getId() +
                            " is " + fieldType.getValueDatatypeOrThrow().getJavaType().getSimpleName());
            // The id type decides which command carries the lookup key: String ids arrive as
            // StringValueCommand and Integer ids as NumberValueCommand; a null id type raises
            // NullPointerException with the supplied message.
            final Class<?> idType = Objects.requireNonNull(fieldType.getValueDatatypeOrThrow().getJavaIdType(),
                    () -> "Acceptable values id type is not defined for field type " + fieldType.getId());

            if (idType == String.class) {
                // The cast is unchecked because the resolver returns a wildcard codebook; the
                // id-type comparison just above is what keeps it consistent.
                @SuppressWarnings("unchecked")
                final ByIdLoadable<? extends LabeledIdentified<String>, String> valuesLoader =
                        (ByIdLoadable<? extends LabeledIdentified<String>, String>) acceptableValues.get();
                fieldValueConverter.register(StringValueCommand.class,
                        new AcceptableValueTypedValueConverter(valuesLoader));
            } else if (idType == Integer.class) {
                @SuppressWarnings("unchecked")
                final ByIdLoadable<? extends LabeledIdentified<Integer>, Integer> valuesLoader =
                        (ByIdLoadable<? extends LabeledIdentified<Integer>, Integer>) acceptableValues.get();
                fieldValueConverter.register(NumberValueCommand.class,
                        new NumericAcceptableValueTypedValueConverter(valuesLoader));
            } else {
                // Any other id type, such as Long, fails here when the converter is created rather
                // than later when a value is converted.
                throw new UnsupportedOperationException("Unsupported acceptable values id type " +
                        idType.getSimpleName() + " for field type " + fieldType.getId());
            }
        }

        // The fond itself is not read; only its presence decides whether record-reference commands
        // become convertible for this field.
        fieldType.getRefRootFond().ifPresent(fond ->
                fieldValueConverter.register(DetailedRecordValueCommand.class,
                        new ComplexDetailedRecordValueCommandConverter()));

        return fieldValueConverter;
    }

    /**
     * Fails the way the loader fails when no indicator type exists for the id; the fallbacking
     * codebook is the lookup source for string commands.
     */
    public FieldValueConverter createForIndicator(@NonNull final FieldTypeId fieldTypeId) {
        final IndicatorType indicatorType = indicatorTypeLoader.getById(fieldTypeId);
        return new DefaultFieldValueConverter()
                .register(StringValueCommand.class,
                        new AcceptableValueTypedValueConverter(indicatorType.toFallbackingCodebook()));
    }

    /**
     * Control fields get only the scalar converters; the predefined-record command converters of
     * the subfield set are left out.
     */
    public static FieldValueConverter createDefaultForControlfield() {
        return new DefaultFieldValueConverter()
                .register(StringValueCommand.class, new SimpleStringTypedValueConverter())
                .register(NumberValueCommand.class, new NumberTypedValueConverter())
                .register(BooleanValueCommand.class, new BooleanTypedValueConverter())
                .register(DateValueCommand.class, new LocalDateTypedValueConverter())
                .register(InstantValueCommand.class, new InstantTypedValueConverter())
                .register(DateRangeValueCommand.class, new DateRangeTypedValueConverter())
                .register(DatetimeRangeValueCommand.class, new DatetimeRangeTypedValueConverter());
    }

    /**
     * Registers no command types at all.
     */
    public static FieldValueConverter createDefaultForDatafield() { return new DefaultFieldValueConverter(); }

    /**
     * Returns the concrete type rather than the interface so that createForSimpleSubfield can keep
     * registering converters on the result.
     */
    public static DefaultFieldValueConverter createDefaultForSimpleSubfield() {
        return new DefaultFieldValueConverter()
                .register(StringValueCommand.class, new SimpleStringTypedValueConverter())
                .register(NumberValueCommand.class, new NumberTypedValueConverter())
                .register(BooleanValueCommand.class, new BooleanTypedValueConverter())
                .register(DateValueCommand.class, new LocalDateTypedValueConverter())
                .register(InstantValueCommand.class, new InstantTypedValueConverter())
                .register(DateRangeValueCommand.class, new DateRangeTypedValueConverter())
                .register(DatetimeRangeValueCommand.class, new DatetimeRangeTypedValueConverter())
                .register(MultilabeledPredefinedRecordValueCommand.class, new MultilabeledPredefinedRecordValueCommandConverter())
                .register(MultilabeledPredefinedMissingRecordValueCommand.class, new MultilabeledPredefinedMissingRecordValueCommandConverter())
                .register(SinglelabeledPredefinedRecordValueCommand.class, new SinglelabeledPredefinedRecordValueCommandConverter())
                .register(SinglelabeledPredefinedMissingRecordValueCommand.class, new SinglelabeledPredefinedMissingRecordValueCommandConverter());
    }

    /**
     * Needs no loader: the codebook comes from unknownIndicatorFactory for the given id, so this
     * works without a loaded indicator type.
     */
    public static DefaultFieldValueConverter createDefaultForIndicator(final FieldTypeId fieldTypeId) {
        return new DefaultFieldValueConverter()
                .register(StringValueCommand.class,
                        new AcceptableValueTypedValueConverter(
                                IndicatorType.unknownIndicatorFactory(fieldTypeId)));
    }

}
