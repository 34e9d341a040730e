/*
 * A record that holds only a label Text; of wraps an existing Text, while ofNative builds one from
 * a plain string that should not be empty.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import jakarta.validation.constraints.NotEmpty;

import lombok.NonNull;

public record SimpleLabeled(@NonNull Text text) implements LabeledRecord {
	public static SimpleLabeled of(final @NonNull Text text) {
		return new SimpleLabeled(text);
	}

	public static SimpleLabeled ofNative(final @NotEmpty @NonNull String nativeString) {
		return new SimpleLabeled(Texts.ofNative(nativeString));
	}
}
