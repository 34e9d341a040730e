/*
 * An immutable autocomplete editor description built by Lombok, where every with* call returns a
 * changed copy. All fields except type may be null, and getters wrap them in Optionals.
 * withRequired and withRemoteDataSourceUrl build any missing nested object from its empty factory
 * and then change one value inside it. Callers can therefore start from getEmptyEditor and chain
 * setters without creating validations, options or params first.
 */
package cz.sollania.portaro.form.editor2.autocomplete;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.editor2.DefaultValueEditorValidations;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Wither;

import static cz.sollania.portaro.form.editor2.BasicValueEditorType.AUTOCOMPLETE;
import static java.util.Optional.ofNullable;

@Value
@Wither
@AllArgsConstructor
public class AutocompleteValueEditor implements
		LocalizationsAwareValueEditor<AutocompleteValueEditorOptions, ValueEditorValidations, AutocompleteValueEditor> {

	/**
	 * Lombok adds a null check for this field in the generated constructor and in withType. A null
	 * type fails there, so this is the one field that cannot be empty.
	 */
	@NonNull
	ValueEditorType type;
	String editorId;
	String editorName;
	Text placeholder;
	Boolean disabled;
	/**
	 * Jackson uses isVisible as the property name here instead of the name it would derive from
	 * the accessor.
	 */
	@JsonProperty("isVisible")
	Boolean visible;
	AutocompleteValueEditorOptions options;
	ValueEditorValidations validations;
	Map<String, Text> localizations;

	/**
	 * Only the type is set. Every other part starts as null and reads as an empty Optional.
	 */
	public static AutocompleteValueEditor getEmptyEditor() {
		return new AutocompleteValueEditor(AUTOCOMPLETE, null, null, null, null, null, null, null, null);
	}

	@Override
	public Optional<String> getEditorId() {
		return ofNullable(editorId);
	}

	@Override
	public Optional<String> getEditorName() {
		return ofNullable(editorName);
	}

	@Override
	public Optional<Text> getPlaceholder() {
		return ofNullable(placeholder);
	}

	@Override
	public Optional<Boolean> getDisabled() {
		return ofNullable(disabled);
	}

	@Override
	public Optional<Boolean> getVisible() {
		return ofNullable(visible);
	}

	@Override
	public Optional<AutocompleteValueEditorOptions> getOptions() {
		return ofNullable(options);
	}

	@Override
	public Optional<ValueEditorValidations> getValidations() {
		return ofNullable(validations);
	}

	/**
	 * Reuses the existing validations when present and otherwise starts from empty ones. Only
	 * withRequired is applied to them, so other validation settings already on this editor are
	 * carried into the copy.
	 */
	public AutocompleteValueEditor withRequired(final boolean required) {
		return withValidations(
				getValidations()
						.orElseGet(DefaultValueEditorValidations::getEmptyValidations)
						.withRequired(required)
		);
	}

	@Override
	public Optional<Map<String, Text>> getLocalizations() {
		return ofNullable(localizations);
	}

	@Override
	public AutocompleteValueEditor addLocalization(final String messageKey, final Text localization) {
		return LocalizationsAwareValueEditor.addLocalization(this, messageKey, localization);
	}

	/**
	 * Goes down two nested levels, options and then static params, and creates each from its empty
	 * factory if it is missing. It replaces only the URL, then rebuilds upward with withers. For
	 * example, on getEmptyEditor() the result has options with a null minLength and params holding
	 * just the URL.
	 */
	public AutocompleteValueEditor withRemoteDataSourceUrl(final String remoteDataSourceUrl) {
		final var autocompleteValueEditorOptions = getOptions().orElseGet(AutocompleteValueEditorOptions::getEmptyOptions);
		final var autocompleteValueEditorStaticParams = autocompleteValueEditorOptions.getStaticParams()
				.orElseGet(DefaultAutocompleteValueEditorStaticParams::getEmptyParams)
				.withRemoteDataSourceUrl(remoteDataSourceUrl);
		return withOptions(autocompleteValueEditorOptions.withStaticParams(autocompleteValueEditorStaticParams));
	}

}
