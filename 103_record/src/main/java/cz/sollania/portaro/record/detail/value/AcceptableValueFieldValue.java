/*
 * Scalar field value wrapping an identified object chosen from a list of acceptable values,
 * together with a string label, a display text and the record/fond pairs it came from. The
 * factories derive the label from the id and the text from the value itself. extract pulls the
 * wrapped object back out of a field. evaluateAssertIdType narrows the id type for formulas and
 * returns a failure instead of throwing when the type does not match. Equality rests on the
 * wrapped value alone.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Named;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

/**
 * Representing value of a field preset by list of acceptable values.
 * {@code VAL} is actual type of the acceptable value.
 */
public record AcceptableValueFieldValue<VAL extends Identified<?>>(
        @NonNull VAL value,
        @NonNull String label,
        @NonNull Text text,
        @NonNull Set<RecordIdFondPair> origins) implements ScalarFieldValue<AcceptableValueFieldValue<VAL>, VAL> {

    public static <VAL extends Identified<?>>
    AcceptableValueFieldValue<VAL> ofGeneric(
            @lombok.NonNull VAL value, @lombok.NonNull Set<RecordIdFondPair> origins) {

        // The label is always the id rendered as a string; String.valueOf turns a null id into
        // "null".
        String label = String.valueOf(value.getId());
        // Labeled is checked before Named, so a value implementing both uses its label text; a
        // value implementing neither reuses the id string as its text.
        Text text = switch (value) {
            case Labeled labeled -> labeled.getText();
            case Named named -> Texts.ofNative(named.getName());
            default -> Texts.ofNative(label);
        };

        return new AcceptableValueFieldValue<>(value, label, text, origins);
    }

    @NonNull
    public static AcceptableValueFieldValue<LabeledIdentified<?>> ofSomeIdentified(
            LabeledIdentified<?> value, @NonNull Set<RecordIdFondPair> origins) {

        // Unlike ofGeneric, the text comes straight from the value's own getText and no name
        // fallback is tried.
        return new AcceptableValueFieldValue<>(value, value.getId().toString(), value.getText(), origins);
    }

    public static <R extends Identified<?>>
    Optional<R> extract(@lombok.NonNull Field<AcceptableValueFieldValue<R>> field) {

        // A field without a value holder gives an empty Optional rather than an error.
        if (!field.hasValueHolder()) {
            return Optional.empty();
        }

        // A holder of any other type fails the cast, with a message naming the field type and the
        // actual holder class.
        AcceptableValueFieldValue<?> fieldValue = ObjectUtil.cast(field.getExistingValueHolder(), AcceptableValueFieldValue.class,
                () -> "Field " + field.fieldTypeId()
                        + " has expected type " + AcceptableValueFieldValue.class.getSimpleName()
                        + " but actual is " + field.getExistingValueHolder().getClass().getSimpleName());
        // Unchecked: only the field's declared type guarantees that the wrapped value is an R.
        @SuppressWarnings("unchecked")
        R value = (R) fieldValue.value;
        return Optional.of(value);
    }

    @Override
    public VectorFieldValue<AcceptableValueFieldValue<VAL>, VAL> asVector() {
        // As a vector, this value becomes a one-element vector containing itself.
        return VectorFieldValue.ofSingle(this);
    }

    public <ID> FormulaEvaluation<AcceptableValueFieldValue<Identified<ID>>> evaluateAssertIdType(
            Class<ID> idType, Formula<AcceptableValueFieldValue<Identified<ID>>> operand) {

        // For example, with idType Integer and an id of class String, the result is a failed
        // evaluation holding an IncorrectTypeFail with both classes, not an exception.
        if (!idType.isInstance(value.getId())) {
            Text errorText = Texts.ofNative("Type of this acceptable value should be " + idType.getSimpleName()
                    + " but is " + value.getId().getClass().getSimpleName()
                    + " in " + operand);
            return FormulaEvaluation.failure(IncorrectTypeFail.of(errorText, operand, idType, value.getId().getClass()));
        } else {
            // The id was checked to be an ID just above.
            @SuppressWarnings("unchecked")
            AcceptableValueFieldValue<Identified<ID>> checked = (AcceptableValueFieldValue<Identified<ID>>) (AcceptableValueFieldValue<?>) this;
            return FormulaEvaluation.success(checked);
        }
    }

    /**
     * Equality with {@code value}
     */
    @Override
    public boolean equals(Object o) {
        // Label, text and origins are ignored, so two values from different origins that wrap
        // equal objects are equal.
        return this == o || o instanceof AcceptableValueFieldValue<?> that
                && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "AcceptableValueFieldValue{" + value + '}';
    }
}
