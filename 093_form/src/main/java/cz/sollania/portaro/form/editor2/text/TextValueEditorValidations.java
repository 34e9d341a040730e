/*
 * Holds the validation rules of one text editor as an immutable value whose every field may be
 * null, meaning that rule is not set. Each getter wraps its field in an Optional, and new rule
 * sets are made with the generated with methods. The minimum and maximum lengths are stored as
 * providers marked JsonIgnore and are computed by calling the provider each time their getter
 * runs, not when the object is built.
 */
package cz.sollania.portaro.form.editor2.text;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Value;
import lombok.With;

@Value
@With
@AllArgsConstructor
public class TextValueEditorValidations implements ValueEditorValidations {

    Boolean required;

    ValueEditorAsyncValidation async;

    @JsonIgnore
    Provider<Integer> minlengthProvider;

    @JsonIgnore
    Provider<Integer> maxlengthProvider;

    String pattern;

    Boolean notBlank;

    /**
     * Starting point with no rule set; every getter returns an empty Optional.
     */
    public static TextValueEditorValidations getEmptyValidations() {
        return new TextValueEditorValidations(null, null, null, null, null, null);
    }

    @Override
    public Optional<Boolean> getRequired() {
        return Optional.ofNullable(required);
    }

    @Override
    public Optional<ValueEditorAsyncValidation> getAsync() {
        return Optional.ofNullable(async);
    }

    /**
     * Calls the provider on every invocation, so two calls may return different values if the
     * provider's result changes.
     */
    public Optional<Integer> getMinlength() {
        return Optional.ofNullable(minlengthProvider).map(Provider::get);
    }

    public Optional<Integer> getMaxlength() {
        return Optional.ofNullable(maxlengthProvider).map(Provider::get);
    }

    public Optional<String> getPattern() {
        return Optional.ofNullable(pattern);
    }

    public Optional<Boolean> getNotBlank() {
        return Optional.ofNullable(notBlank);
    }

}
