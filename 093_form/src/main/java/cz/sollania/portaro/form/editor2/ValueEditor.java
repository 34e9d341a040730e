/*
 * Describes a form value editor as a self-typed bean: each with-method returns THIS, so chains
 * keep the concrete editor type. Unset attributes are Optional, and NON_ABSENT drops them from
 * JSON output. The static helpers copy settings from an EditorOptions annotation onto an editor.
 * withRequired changes only the required flag of the validations.
 */
package cz.sollania.portaro.form.editor2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;

import java.util.Optional;

@JsonInclude(JsonInclude.Include.NON_ABSENT)
public interface ValueEditor<OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, THIS extends ValueEditor<OPTIONS, VALIDATIONS, THIS>> {

    @SuppressWarnings("unchecked")
    static <OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, EDITOR extends ValueEditor<OPTIONS, VALIDATIONS, EDITOR>> EDITOR fillValueEditorWithOptions(EDITOR valueEditor, EditorOptions editorOptions) {
        // Only non-default options are copied: disabled only when true, visible only when false,
        // placeholder only when non-empty, so default values leave the editor's existing settings
        // untouched. Example: visible=false with placeholder "" sets just isVisible=false.
        if (editorOptions.isDisabled()) {
            valueEditor = valueEditor.withDisabled(editorOptions.isDisabled());
        }
        if (!editorOptions.isVisible()) {
            valueEditor = valueEditor.withVisible(editorOptions.isVisible());
        }
        if (!editorOptions.placeholder().isEmpty()) {
            valueEditor = valueEditor.withPlaceholder(Texts.ofCurlyBracesFormat(editorOptions.placeholder()));
        }
        return valueEditor;
    }
    /**
     * An absent annotation returns the editor unchanged; a present one goes through the overload
     * above.
     */
    static <OPTIONS extends ValueEditorOptions, VALIDATIONS extends ValueEditorValidations, EDITOR extends ValueEditor<OPTIONS, VALIDATIONS, EDITOR>> EDITOR fillValueEditorWithOptions(final EDITOR valueEditor, Optional<EditorOptions> editorOptions) {
        if (editorOptions.isPresent()) {
            return fillValueEditorWithOptions(valueEditor, editorOptions.get());
        }
        return valueEditor;
    }

    ValueEditorType getType();
    THIS withType(ValueEditorType type);

    Optional<String> getEditorId();
    THIS withEditorId(String editorId);

    Optional<String> getEditorName();
    THIS withEditorName(String editorName);

    Optional<Text> getPlaceholder();
    THIS withPlaceholder(Text placeholder);

    /**
     * The JSON property names are isDisabled and isVisible instead of the names Jackson would
     * derive from the getters.
     */
    @JsonProperty("isDisabled")
    Optional<Boolean> getDisabled();
    THIS withDisabled(Boolean disabled);

    @JsonProperty("isVisible")
    Optional<Boolean> getVisible();
    THIS withVisible(Boolean visible);

    Optional<OPTIONS> getOptions();
    THIS withOptions(OPTIONS options);

    Optional<VALIDATIONS> getValidations();
    THIS withValidations(VALIDATIONS validations);

    /**
     * Sets the required flag of the validations, starting from empty default validations when
     * none are set; editors with their own validations type override this.
     */
    @SuppressWarnings("unchecked")
    default THIS withRequired(boolean required) {
        // The cast to VALIDATIONS is unchecked, so a different validations type would surface only
        // where VALIDATIONS is later used.
        ValueEditorValidations validations = getValidations().isPresent() ? getValidations().get() : DefaultValueEditorValidations.getEmptyValidations();
        return withValidations((VALIDATIONS) validations.withRequired(required));
    }

}
