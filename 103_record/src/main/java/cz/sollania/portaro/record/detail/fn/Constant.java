/*
 * Supplies constant values as formulas with no operands. Each factory pairs a private generator
 * with a fixed datatype. The generator turns the evaluated record's RecordIdFondPair into a scalar
 * field value, and resolveResultDatatype returns the fixed datatype unchanged. Evaluation always
 * wraps the generator's output as a success whose origin set holds only the source node's record.
 * Generators built on a Provider read it on every evaluation and again in toString, so the value
 * they produce can change between calls.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.LocalDateFieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.util.Assert;

/**
 * Constant value to be returned by the function with no operands.
 *
 * <p>
 * Must specify {@code datatype} in order to handle the value type for method {@link ResolvableFunction#resolveResultDatatype(Function)}.
 */
public record Constant<RES extends ScalarFieldValue<?, ?>>(
		@NonNull
		Function<@NonNull RecordIdFondPair, RES> valueGenerator,
		@NonNull
		ScalarDatatype datatype
) implements NoaryFunction<RES> {

    public static Constant<NumberFieldValue> ofZero() {
        return Constant.ofInteger(BigDecimal.ZERO);
    }

    public static Constant<NumberFieldValue> ofOne() {
        return Constant.ofInteger(BigDecimal.ONE);
    }

    public static Constant<NumberFieldValue> ofInteger(@NonNull BigDecimal value) {
        // Only scale 0 passes. BigDecimal("5") is accepted, while BigDecimal("5.0") has scale 1
        // and fails with IllegalStateException even though it is numerically whole.
        Assert.state(value.scale() == 0, () -> "Cannot create integer constant with no-integer value %s".formatted(value));
        return new Constant<>(
                NumberConstantGenerator.of(value),
                CoreConstants.Datatype.NUMBER);
    }
    /**
     * Unlike ofInteger, no scale check applies here, because the number only exists when the
     * provider is read at evaluation time.
     */
    public static Constant<NumberFieldValue> ofLong(@NonNull Provider<Long> value) {
        return new Constant<>(
                NumberConstantGenerator.ofLong(value),
                CoreConstants.Datatype.NUMBER);
    }

    public static Constant<NumberFieldValue> ofDecimal2(@NonNull BigDecimal value) {
        // Any scale up to 2 is accepted. "1.5" (scale 1) and "1.25" (scale 2) pass, "1.255" (scale
        // 3) fails, and a negative scale such as 1E+3 (scale -3) also passes.
        Assert.state(value.scale() <= 2, () -> "Cannot create decimal2 constant with no-decimal2 value %s".formatted(value));
        return new Constant<>(
                NumberConstantGenerator.of(value),
                CoreConstants.Datatype.NUMBER_DECIMAL_2);
    }

    public static Constant<LocalDateFieldValue> ofLocalDate(@NonNull Provider<LocalDate> value) {
        return new Constant<>(
                new Constant.LocalDateConstantGenerator(value),
                CoreConstants.Datatype.NUMBER);
    }

    public static Constant<StringFieldValue> ofString(@NonNull String value) {
        // Wraps the fixed string in a StaticProvider, so both overloads use the same
        // provider-based generator.
        return ofString(StaticProvider.of(value));
    }

    public static Constant<StringFieldValue> ofString(@NonNull Provider<String> value) {
        return new Constant<>(
                new Constant.StringConstantGenerator(value),
                CoreConstants.Datatype.TEXT);
    }

    /**
     * The caller supplies the datatype because acceptable values carry no fixed one. The constant
     * reports that datatype from resolveResultDatatype exactly as given.
     */
    public static <VAL extends Identified<?>> Constant<AcceptableValueFieldValue<VAL>> ofAcceptable(@NonNull Provider<VAL> valueProvider, @NonNull ScalarDatatype datatype) {
        return new Constant<>(
                new Constant.AcceptableConstantGenerator<>(valueProvider),
                datatype);
    }

    /**
     * The boolean is fixed at creation rather than read from a provider.
     */
    public static Constant<BooleanFieldValue> ofBoolean(@NonNull Boolean value) {
        return new Constant<>(
                new Constant.BooleanConstantGenerator(value),
                CoreConstants.Datatype.BOOLEAN);
    }

    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // The resolver is ignored because there are no operands to resolve.
        return datatype;
    }

    @Override
    public @NonNull FormulaEvaluation<RES> resolveFunction(
            @NonNull ValuableFieldNode<?> sourceNode,
            @NonNull FormulaEvaluator evaluator,
            @NonNull RecordSpecSet searchedRecordSpecs
    ) {
        // Applies the generator to the record of the node being evaluated, so the resulting value
        // is attributed to that record.
        return FormulaEvaluation.success(valueGenerator().apply(sourceNode.record()));
    }

    @Override
    public @NonNull Set<Fond> resolveOriginFonds(
            EditableFieldType<?> fieldType,
            Function<Formula<?>, @NonNull Set<Fond>> subformulasOriginFondsResolver
    ) {
        // With no subformulas, the resolver is unused. The origin is just the effective fond of
        // the field type being computed.
        return Set.of(fieldType.getEffectiveFond());
    }

    @Override
    public @NonNull String toString() {
        // Delegates to the generator's toString. For the string, date and acceptable generators,
        // this reads the provider.
        return "Const(" + valueGenerator() + ")";
    }

    /**
     * Holds the number as a Provider of BigDecimal, so a fixed value and a Long provider share one
     * apply path.
     */
    private record NumberConstantGenerator(
            @NonNull
            Provider<BigDecimal> value
    ) implements Function<RecordIdFondPair, NumberFieldValue> {

        public static NumberConstantGenerator of(@NonNull BigDecimal value) {
            // Captures the fixed value in a lambda, so every read returns the same BigDecimal.
            return new NumberConstantGenerator(() -> value);
        }

        public static NumberConstantGenerator ofLong(@NonNull Provider<Long> value) {
            // Adapts the Long provider with andThen and BigDecimal::new, so each Long read becomes
            // a BigDecimal at that time.
            return new NumberConstantGenerator(value.andThen(BigDecimal::new));
        }

        @Override
        public NumberFieldValue apply(RecordIdFondPair record) {
            // Set.of rejects null, so the record passed in must be non-null. The provider is read
            // anew on each apply.
            return NumberFieldValue.of(value.get(), Set.of(record));
        }

        @Override
        public @NonNull String toString() {
            return String.valueOf(value);
        }
    }

    private record StringConstantGenerator(
            @NonNull
            Provider<String> valueProvider
    )  implements Function<RecordIdFondPair, StringFieldValue> {

        @Override
        public StringFieldValue apply(RecordIdFondPair recordIdFondPair) {
            return StringFieldValue.of(valueProvider.get(), Set.of(recordIdFondPair));
        }

        @Override
        public @NonNull String toString() {
            // Reads the provider at call time, so the printed text is the provider's current
            // string.
            return valueProvider.get();
        }
    }

    private record BooleanConstantGenerator(
            @NonNull
            Boolean value
    ) implements Function<RecordIdFondPair, BooleanFieldValue> {
        @Override
        public BooleanFieldValue apply(RecordIdFondPair recordIdFondPair) {
            return BooleanFieldValue.of(value, Set.of(recordIdFondPair));
        }

        @Override
        public @NonNull String toString() {
            return String.valueOf(value);
        }
    }

    private record LocalDateConstantGenerator(
            @NonNull
            Provider<LocalDate> valueProvider
    )  implements Function<RecordIdFondPair, LocalDateFieldValue> {

        @Override
        public LocalDateFieldValue apply(RecordIdFondPair recordIdFondPair) {
            return LocalDateFieldValue.of(valueProvider.get(), Set.of(recordIdFondPair));
        }

        @Override
        public @NonNull String toString() {
            return valueProvider.get().toString();
        }
    }

    private record AcceptableConstantGenerator<VAL extends Identified<?>>(
            @NonNull
            Provider<VAL> valueProvider
    )  implements Function<RecordIdFondPair, AcceptableValueFieldValue<VAL>> {

        @Override
        public AcceptableValueFieldValue<VAL> apply(RecordIdFondPair recordIdFondPair) {
            // The value from the provider is wrapped through ofGeneric, with the single record as
            // its origin.
            return AcceptableValueFieldValue.ofGeneric(valueProvider.get(), Set.of(recordIdFondPair));
        }

        @Override
        public @NonNull String toString() {
            return valueProvider.get().toString();
        }
    }

}
