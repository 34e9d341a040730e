/*
 * Immutable description of an HTML value editor that is serialized for a form client. Lombok
 * supplies the constructor, equality and with-copy methods, while the hand-written getters return
 * every nullable field as an Optional. Since the object never changes, addLocalization and
 * withRequired return new copies, so callers must keep the returned value.
 */
package cz.sollania.portaro.form.editor2.html;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

@Value
@With
public class HtmlValueEditor
        implements LocalizationsAwareValueEditor<HtmlValueEditorOptions, ValueEditorValidations, HtmlValueEditor> {

    /**
     * Arguments follow field order: only the type is set, to HTML, and every other field starts as
     * null.
     */
    public static HtmlValueEditor getEmptyEditor() {
        return new HtmlValueEditor(BasicValueEditorType.HTML, null, null, null, null, null, null, null, null);
    }

    @NonNull
    ValueEditorType type;

    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;
    /**
     * Serialized under the JSON name isVisible rather than visible.
     */
    @JsonProperty("isVisible")
    Boolean visible;

    HtmlValueEditorOptions options;

    ValueEditorValidations validations;

    Map<String, Text> localizations;

    /**
     * Lombok generates no getter of its own when a method with that name already exists, so this
     * one returns an Optional.
     */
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
    public Optional<HtmlValueEditorOptions> getOptions() {

        return Optional.ofNullable(options);
    }

    @Override
    public Optional<ValueEditorValidations> getValidations() {

        return Optional.ofNullable(validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {

        return Optional.ofNullable(localizations);
    }

    @Override
    public HtmlValueEditor addLocalization(String messageKey, Text localization) {

        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    /**
     * Reuses existing validations when present, otherwise starts from empty text-editor
     * validations, then returns a copy with the required flag set.
     */
    public HtmlValueEditor withRequired(boolean required) {

        return withValidations(getValidations()
                .orElseGet(TextValueEditorValidations::getEmptyValidations)
                .withRequired(required));
    }
}
