/*
 * Validation settings every editor's VALIDATIONS type carries: a required flag and an async
 * validation, each optional and omitted from JSON when unset.
 */
package cz.sollania.portaro.form.editor2;

import com.fasterxml.jackson.annotation.JsonInclude;

import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.util.Optional;

@JsonInclude(JsonInclude.Include.NON_ABSENT)
public interface ValueEditorValidations {

    Optional<Boolean> getRequired();
    ValueEditorValidations withRequired(Boolean required);

    Optional<ValueEditorAsyncValidation> getAsync();
    ValueEditorValidations withAsync(ValueEditorAsyncValidation async);

}
