/*
 * Holds the optional validation settings of a year value editor: a required flag, an asynchronous
 * validation and providers for the minimum and maximum date. Each getter wraps its field in an
 * Optional, so an unset setting shows up as empty.
 */
package cz.sollania.portaro.form.editor2.year;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.util.Optional;

import lombok.Value;
import lombok.With;

@With
@Value
public class YearValueEditorValidations implements ValueEditorValidations {

	Boolean required;
	ValueEditorAsyncValidation async;
	Provider<Long> minDateProvider;
	Provider<Long> maxDateProvider;

	public static YearValueEditorValidations getEmptyValidations() {
		return new YearValueEditorValidations(null, null, null, null);
	}

	@Override
	public Optional<Boolean> getRequired() {
		return Optional.ofNullable(required);
	}

	@Override
	public Optional<ValueEditorAsyncValidation> getAsync() {
		return Optional.ofNullable(async);
	}

	public Optional<Long> getMinDate() {
		// The provider is called on every call, not once at construction, so the bound can change
		// between calls; a null provider gives empty.
		return Optional.ofNullable(minDateProvider).map(Provider::get);
	}

	public Optional<Long> getMaxDate() {
		return Optional.ofNullable(maxDateProvider).map(Provider::get);
	}
}
