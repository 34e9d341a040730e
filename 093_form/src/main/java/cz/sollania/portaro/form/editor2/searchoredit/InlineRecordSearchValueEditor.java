/*
 * Describes an inline record search editor as an immutable value, typed by the alias
 * INLINE_RECORD_SEARCH, with search-or-edit options and default validations. Optional settings sit
 * in nullable fields read through Optional getters, and Lombok's with-methods return changed
 * copies. withStaticSearchParams builds on withOptions, so search parameters can be set even
 * before any options exist.
 */
package cz.sollania.portaro.form.editor2.searchoredit;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.ValueEditorType;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

/**
 * Vyhledavani zaznamu primo v radku (bez dialogu), napr. v bunce tabulky.
 * Immutable editor description. Lombok generates an all-args constructor in field order, so
 * getEmptyEditor depends on the order of the fields declared below, and every with-method returns
 * a new copy.
 */
@SuppressWarnings("java:S6539")
@Value
@With
public class InlineRecordSearchValueEditor implements LocalizationsAwareValueEditor<SearchOrEditValueEditorOptions, DefaultValueEditorValidations, InlineRecordSearchValueEditor>
{
    /**
     * Must not be null; Lombok's check makes the constructor and withType throw
     * NullPointerException on null.
     */
    @NonNull
    ValueEditorType type;

    @Override
    public Optional<String> getEditorId()
    {
        // Wraps the nullable field, so an unset id reads as empty; every getter below works the
        // same way.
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
     * Serialized under the JSON name isVisible instead of visible.
     */
    @JsonProperty("isVisible")
    Boolean visible;

    @Override
    public Optional<SearchOrEditValueEditorOptions> getOptions()
    {
        return Optional.ofNullable(options);
    }

    SearchOrEditValueEditorOptions options;

    @Override
    public Optional<DefaultValueEditorValidations> getValidations()
    {
        return Optional.ofNullable(validations);
    }

    DefaultValueEditorValidations validations;

    @Override
    public Optional<Map<String, Text>> getLocalizations()
    {
        return Optional.ofNullable(localizations);
    }

    Map<String, Text> localizations;

    @Override
    public InlineRecordSearchValueEditor addLocalization(String messageKey, Text localization)
    {
        // Delegates to the static helper of LocalizationsAwareValueEditor, typed to return this
        // class.
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    public static InlineRecordSearchValueEditor getEmptyEditor()
    {
        // Field order: the alias type first, then nulls for editorId, editorName, placeholder,
        // disabled, visible, options, validations and localizations; a new field needs its
        // argument in the same place.
        return new InlineRecordSearchValueEditor(
            ValueEditorAliasType.INLINE_RECORD_SEARCH,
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

    /**
     * If no options exist yet, this starts from empty options, as SearchOrEditValueEditor does.
     */
    public InlineRecordSearchValueEditor withStaticSearchParams(StaticSearchParams staticSearchParams)
    {
        // Passes the current options, or empty ones when unset, through withSearchParams and
        // stores the result with withOptions; for example on an empty editor this gives a copy
        // whose options are empty ones carrying the given params, and this instance is not
        // changed.
        return withOptions(getOptions()
                .orElseGet(SearchOrEditValueEditorOptions::getEmptyOptions)
                .withSearchParams(staticSearchParams));
    }

}
