/*
 * Validation settings for an editor, a required flag and an async validation. Both may be null and
 * are exposed as Optionals, and Lombok adds copy-returning with-methods.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.With;

@Value
@With
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"required", "async"})})
public class DefaultValueEditorValidations implements ValueEditorValidations {

    Boolean required;
    ValueEditorAsyncValidation async;


    // Both values are null, so getRequired and getAsync return empty.
    public static DefaultValueEditorValidations getEmptyValidations() {
        return new DefaultValueEditorValidations(null, null);
    }


    @Override
    public Optional<Boolean> getRequired() {
        return Optional.ofNullable(required);
    }


    @Override
    public Optional<ValueEditorAsyncValidation> getAsync() {
        return Optional.ofNullable(async);
    }
}
