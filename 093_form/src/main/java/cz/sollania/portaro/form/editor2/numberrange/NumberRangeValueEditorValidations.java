/*
 * Immutable set of validation rules for a number-range editor, each stored nullable and read back
 * as Optional, with null meaning the rule is not set. Lombok supplies the constructor, equality,
 * toString and with-methods, and getEmptyValidations is the blank starting point that the editor's
 * withRequired uses before setting one flag.
 */
package cz.sollania.portaro.form.editor2.numberrange;

import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.With;

@AllArgsConstructor
@With
@EqualsAndHashCode
@ToString
public final class NumberRangeValueEditorValidations implements ValueEditorValidations {

    private final Boolean required;
    private final ValueEditorAsyncValidation async;
    
    private final Integer min;
    private final Integer max;
    
    /**
     * These two flags get both a Lombok getter returning the raw, possibly null Boolean and an
     * is-method below that returns it wrapped in Optional.
     */
    @Getter
    private final Boolean fromBiggerThanTo;
    @Getter
    private final Boolean toBiggerThenFrom;

    public static NumberRangeValueEditorValidations getEmptyValidations() {
        return new NumberRangeValueEditorValidations(null, null, null, null, null, null);
    }

    @Override
    public Optional<Boolean> getRequired() {
        return Optional.ofNullable(required);
    }

    @Override
    public Optional<ValueEditorAsyncValidation> getAsync() {
        return Optional.ofNullable(async);
    }

    public Optional<Integer> getMin() {
        return Optional.ofNullable(min);
    }

    public Optional<Integer> getMax() {
        return Optional.ofNullable(max);
    }

    public Optional<Boolean> isFromBiggerThanTo() {
        return Optional.ofNullable(fromBiggerThanTo);
    }

    public Optional<Boolean> isToBiggerThenFrom() {
        return Optional.ofNullable(toBiggerThenFrom);
    }

}
