/*
 * Describes a Markdown text editor as an immutable value: nullable fields hold optional settings,
 * Optional getters are empty when a field is unset, and Lombok with-methods return altered copies.
 * Options are typed as MarkdownValueEditorOptions and validations as TextValueEditorValidations,
 * which lets withRequired set the required flag without the caller building validations first.
 */
package cz.sollania.portaro.form.editor2.markdown;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

/**
 * Editor textu ve formatu Markdown.
 * Immutable editor description. Lombok generates an all-args constructor in field order, so
 * getEmptyEditor depends on the order of the fields declared below, and every with-method returns
 * a new copy.
 */
@SuppressWarnings("java:S6539")
@Value
@With
public class MarkdownValueEditor implements LocalizationsAwareValueEditor<MarkdownValueEditorOptions, TextValueEditorValidations, MarkdownValueEditor>
{
    /**
     * Must not be null; Lombok's check makes the constructor and withType throw
     * NullPointerException otherwise.
     */
    @NonNull
    ValueEditorType type;

    @Override
    public Optional<String> getEditorId()
    {
        // An unset id reads as empty; each getter below wraps its nullable field the same way.
        return Optional.ofNullable(editorId);
    }

    String editorId;

    @Override
    public Optional<String> getEditorName()
    {
        return Optional.ofNullable(editorName);
    }

    String editorName;

    @Override
    public Optional<Text> getPlaceholder()
    {
        return Optional.ofNullable(placeholder);
    }

    Text placeholder;

    @Override
    public Optional<Boolean> getDisabled()
    {
        return Optional.ofNullable(disabled);
    }

    Boolean disabled;

    @Override
    public Optional<Boolean> getVisible()
    {
        return Optional.ofNullable(visible);
    }

    /**
     * Serialized under the JSON name isVisible.
     */
    @JsonProperty("isVisible")
    Boolean visible;

    @Override
    public Optional<MarkdownValueEditorOptions> getOptions()
    {
        return Optional.ofNullable(options);
    }

    MarkdownValueEditorOptions options;

    @Override
    public Optional<TextValueEditorValidations> getValidations()
    {
        return Optional.ofNullable(validations);
    }

    TextValueEditorValidations validations;

    @Override
    public Optional<Map<String, Text>> getLocalizations()
    {
        return Optional.ofNullable(localizations);
    }

    Map<String, Text> localizations;

    @Override
    public MarkdownValueEditor addLocalization(String messageKey, Text localization)
    {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    public MarkdownValueEditor withRequired(boolean required)
    {
        // Takes the current validations, or empty ones when none are set, applies withRequired and
        // stores the result through withValidations; for example withRequired(true) on an empty
        // editor yields a copy holding empty validations with required set to true, while this
        // instance stays unchanged.
        return withValidations(getValidations().orElseGet(TextValueEditorValidations::getEmptyValidations).withRequired(required));
    }

    public static MarkdownValueEditor getEmptyEditor()
    {
        // Nine arguments in field order: type MARKDOWN, then nulls for editorId, editorName,
        // placeholder, disabled, visible, options, validations and localizations.
        return new MarkdownValueEditor(
            BasicValueEditorType.MARKDOWN,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null
        );
    }

}
