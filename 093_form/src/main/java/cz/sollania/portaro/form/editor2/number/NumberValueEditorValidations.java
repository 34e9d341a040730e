/*
 * Holds the validation rules of a number editor as an immutable value; Lombok's @With makes each
 * change a new copy. Each getter wraps a nullable field in an Optional. The length and bound
 * getters call their Provider on every read, so the value is taken at read time, not at
 * construction.
 */
package cz.sollania.portaro.form.editor2.number;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.With;

@Value
@AllArgsConstructor
@With
public class NumberValueEditorValidations implements ValueEditorValidations {

    /**
     * All seven fields are null, so every getter returns an empty Optional.
     */
    static public NumberValueEditorValidations getEmptyValidations() {
        return new NumberValueEditorValidations(null, null, null, null, null, null, null);
    }

    /**
     * A null field means the rule is not set.
     */
    Boolean required;
    ValueEditorAsyncValidation async;
    Provider<Integer> minlengthProvider;
    Provider<Integer> maxlengthProvider;
    Provider<Double> minProvider;
    Provider<Double> maxProvider;
    String pattern;

    @Override
    public Optional<Boolean> getRequired() {
        return Optional.ofNullable(required);
    }

    @Override
    public Optional<ValueEditorAsyncValidation> getAsync() {
        return Optional.ofNullable(this.async);
    }

    public Optional<Integer> getMinlength() {
        // A null provider gives an empty result, and so does a provider that returns null, because
        // Optional.map turns a null result into empty.
        return Optional.ofNullable(this.minlengthProvider).map(Provider::get);
    }

    public Optional<Integer> getMaxlength() {
        return Optional.ofNullable(this.maxlengthProvider).map(Provider::get);
    }

    public Optional<Double> getMin() {
        return Optional.ofNullable(this.minProvider).map(Provider::get);
    }

    public Optional<Double> getMax() {
        return Optional.ofNullable(this.maxProvider).map(Provider::get);
    }

    public Optional<String> getPattern() {
        return Optional.ofNullable(pattern);
    }
}
