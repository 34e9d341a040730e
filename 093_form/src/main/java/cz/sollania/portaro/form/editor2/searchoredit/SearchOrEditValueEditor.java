/*
 * Immutable description of a search-or-edit field editor that is built up step by step. Every with
 * method, whether Lombok-generated or hand-written, returns a new copy and leaves the original
 * unchanged. The nullable fields are read through getters that return Optional. The three option
 * helpers at the end merge one setting into the existing options object, creating empty options
 * first when none exist, so settings can be applied in any order without losing earlier ones.
 */
package cz.sollania.portaro.form.editor2.searchoredit;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.beans.ConstructorProperties;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

/**
 * Popis vlastností pro editor rozšířeného textového pole o vyhledávání s případným přesměrováním na danou položku
 */
@Value
@With
@AllArgsConstructor(onConstructor_ = {@ConstructorProperties({
        "type",
        "editorId",
        "editorName",
        "placeholder",
        "disabled",
        "visible",
        "options",
        "validations",
        "localizations"
})})
public class SearchOrEditValueEditor implements LocalizationsAwareValueEditor<SearchOrEditValueEditorOptions, ValueEditorValidations, SearchOrEditValueEditor> {

    // The only required field: Lombok's constructor null check rejects a null type, while every
    // other field may stay null and shows up as an empty Optional.
    @NonNull
    ValueEditorType type;
    String editorId;
    String editorName;
    Text placeholder;
    Boolean disabled;
    // Jackson serializes this field under the property name isVisible rather than visible.
    @JsonProperty("isVisible")
    Boolean visible;
    SearchOrEditValueEditorOptions options;
    ValueEditorValidations validations;
    Map<String, Text> localizations;

    /**
     * Vytvoří prázdný editor s default hodnotami
     */
    public static SearchOrEditValueEditor getEmptyEditor() {
        // Starts with the SEARCH_OR_EDIT type and all other fields null, which is the base the
        // resolver copies through the with methods.
        return new SearchOrEditValueEditor(BasicValueEditorType.SEARCH_OR_EDIT, null, null, null, null, null, null, null, null);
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
    public Optional<SearchOrEditValueEditorOptions> getOptions() {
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

    @Override
    public SearchOrEditValueEditor addLocalization(String messageKey, Text localization) {
        // Delegates to the shared static helper on the interface, so localizations are added the
        // same way for every editor that implements it.
        return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
    }

    /**
     * Vrátí nový editor s uloženými statickými parametery rozšířeného prohledávání
     */
    public SearchOrEditValueEditor withStaticSearchParams(StaticSearchParams staticSearchParams) {
        // When options are null, empty options are created first. For example, an editor without
        // options gets options holding only these search params, while existing options keep their
        // immediatelyTriggerSearch and allowToDeleteValue values and only searchParams is
        // replaced.
        return this.withOptions(getOptions()
                .orElseGet(SearchOrEditValueEditorOptions::getEmptyOptions)
                .withSearchParams(staticSearchParams));
    }

    /**
     * Vrátí nový editor, kterým lze nastavit zda-li se po změně textu má okamžitě zavolat vyhledání
     */
    public SearchOrEditValueEditor withImmediatelyTriggerSearch(Boolean immediatelyTriggerSearch) {
        // Same merge as withStaticSearchParams; only immediatelyTriggerSearch changes.
        return this.withOptions(getOptions()
                .orElseGet(SearchOrEditValueEditorOptions::getEmptyOptions)
                .withImmediatelyTriggerSearch(immediatelyTriggerSearch));
    }

    /**
     * Vrátí nový editor s nastavením, zda lze smazat hodnotu vyhledávaného pole
     */
    public SearchOrEditValueEditor withAllowToDeleteValue(Boolean allowToDeleteValue) {
        return this.withOptions(getOptions()
                .orElseGet(SearchOrEditValueEditorOptions::getEmptyOptions)
                .withAllowToDeleteValue(allowToDeleteValue));
    }
}
