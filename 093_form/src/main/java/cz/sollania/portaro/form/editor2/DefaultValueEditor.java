/*
 * Immutable editor description in which only the type is mandatory. Lombok generates the getters
 * and a copy-returning with-method for each field. Each nullable field is exposed through an
 * overridden getter that wraps it in an Optional.
 */
package cz.sollania.portaro.form.editor2;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.With;

@Value
@With
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"type", "editorId", "editorName", "placeholder", "disabled", "visible", "options", "validations"})})
public class DefaultValueEditor<OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations>
    implements ValueEditor<OPTIONS, VALIDATIONS, DefaultValueEditor<OPTIONS, VALIDATIONS>> {

    @NonNull
    ValueEditorType type;
    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;
    // Serialized under the name "isVisible" rather than "visible".
    @JsonProperty("isVisible")
    Boolean visible;
    OPTIONS options;
    VALIDATIONS validations;


    @Override
    public Optional<String> getEditorId() {
        return Optional.ofNullable(editorId);
    }


    @Override
    public Optional<String> getEditorName() {
        return Optional.ofNullable(editorName);
    }


    @Override
    public Optional<Text> getPlaceholder() {
        return Optional.ofNullable(placeholder);
    }


    @Override
    public Optional<Boolean> getDisabled() {
        return Optional.ofNullable(disabled);
    }


    @Override
    public Optional<Boolean> getVisible() {
        return Optional.ofNullable(visible);
    }


    @Override
    public Optional<OPTIONS> getOptions() {
        return Optional.ofNullable(options);
    }


    @Override
    public Optional<VALIDATIONS> getValidations() {
        return Optional.ofNullable(validations);
    }
}
