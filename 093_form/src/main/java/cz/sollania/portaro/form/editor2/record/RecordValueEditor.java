/*
 * Describes a record-picking value editor as an immutable value: Lombok builds the all-field
 * constructor, equality and string form, and each @With field gets a copy method. Optional fields
 * are stored as possibly null and exposed through overridden getters that wrap them in Optional,
 * which also keeps Lombok from generating plain getters with those names. The withSearchParams,
 * withCreateParams and withEditParams methods change one part of the options while keeping the
 * rest, starting from empty options when none are set.
 */
package cz.sollania.portaro.form.editor2.record;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParams;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.With;

import org.springframework.lang.Nullable;

@AllArgsConstructor
@Getter
@EqualsAndHashCode
@ToString
public final class RecordValueEditor implements LocalizationsAwareValueEditor<RecordValueEditorOptions, ValueEditorValidations, RecordValueEditor> {

    @NonNull
    @With
    private final ValueEditorType type;

    @With
    private final String editorId;

    @With
    private final String editorName;

    @With
    private final Text placeholder;

    @With
    private final Boolean disabled;

    /**
     * Jackson writes this field under the name isVisible instead of visible.
     */
    @JsonProperty("isVisible")
    @With
    private final Boolean visible;

    @With
    private final RecordValueEditorOptions options;

    @With
    private final ValueEditorValidations validations;

    @With
    private final Map<String, Text> localizations;

    /**
     * Starts with the RECORD type and every other field null, so each Optional getter below
     * returns empty until a with method sets that field.
     */
    public static RecordValueEditor getEmptyEditor() {
        return new RecordValueEditor(
                ValueEditorAliasType.RECORD,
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

    @Override
    public Optional<String> getEditorId() {
        return Optional.ofNullable(this.editorId);
    }

    @Override
    public Optional<String> getEditorName() {
        return Optional.ofNullable(this.editorName);
    }

    @Override
    public Optional<Text> getPlaceholder() {
        return Optional.ofNullable(this.placeholder);
    }

    @Override
    public Optional<Boolean> getDisabled() {
        return Optional.ofNullable(this.disabled);
    }

    @Override
    public Optional<Boolean> getVisible() {
        return Optional.ofNullable(this.visible);
    }

    @Override
    public Optional<RecordValueEditorOptions> getOptions() {
        return Optional.ofNullable(this.options);
    }

    @Override
    public Optional<ValueEditorValidations> getValidations() {
        return Optional.ofNullable(this.validations);
    }

    @Override
    public Optional<Map<String, Text>> getLocalizations() {
        return Optional.ofNullable(this.localizations);
    }

    /**
     * Delegates to the interface's static helper, passing this editor as the one to extend with
     * the message key and text.
     */
    @Override
    public RecordValueEditor addLocalization(String messageKey, Text localization) {
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    /**
     * Replaces the whole search parameters rather than merging them, so any parameters set
     * earlier are dropped.
     */
    public RecordValueEditor withSearchParams(
            final StaticSearchParams searchParams
    ) {
        // Missing options fall back to getEmptyOptions so the non-null search, create and edit
        // parameters that RecordValueEditorOptions requires are present before one of them is
        // replaced.
        final RecordValueEditorOptions existingOptions = this
                .getOptions()
                .orElseGet(RecordValueEditorOptions::getEmptyOptions);

        final RecordValueEditorOptions modifiedOptions = existingOptions.withSearchParams(searchParams);
        return this.withOptions(modifiedOptions);
    }

    /**
     * Replaces only the create parameters; for example, on an editor without options,
     * withCreateParams(p) yields options holding empty search parameters, p, and empty edit
     * parameters.
     */
    public RecordValueEditor withCreateParams(
            final RecordCreateParams createParams
    ) {
        final RecordValueEditorOptions existingOptions = this
                .getOptions()
                .orElseGet(RecordValueEditorOptions::getEmptyOptions);

        final RecordValueEditorOptions modifiedOptions = existingOptions.withCreateParams(createParams);
        return this.withOptions(modifiedOptions);
    }

    /**
     * Same steps as withCreateParams, but the given RecordCreateParams goes into the edit slot of
     * the options.
     */
    public RecordValueEditor withEditParams(
            final RecordCreateParams createParams
    ) {
        final RecordValueEditorOptions existingOptions = this
                .getOptions()
                .orElseGet(RecordValueEditorOptions::getEmptyOptions);

        final RecordValueEditorOptions modifiedOptions = existingOptions.withEditParams(createParams);
        return this.withOptions(modifiedOptions);
    }

}
