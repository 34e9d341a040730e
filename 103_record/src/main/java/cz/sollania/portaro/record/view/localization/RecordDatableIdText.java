/*
 * Wraps a RecordDatableId as a localizable text that always reports itself non-empty and is left
 * out of JSON output. It builds no string itself: localization passes the object to the
 * translator's exotic-text hook, so the rendered form comes from a custom translator for this
 * type, such as RecordDatableIdTextTranslator.
 */
package cz.sollania.portaro.record.view.localization;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

/**
 * Rendruje {@link RecordDatableId}.
 */
public record RecordDatableIdText(
	@JsonIgnore
	@NonNull RecordDatableId value
) implements Text {
	public static RecordDatableIdText of(@NonNull RecordDatableId value) {
		return new RecordDatableIdText(value);
	}

	@Override
	public String toString() {
		return value.toString();
	}

	/**
	 * Builds one wrapper per id through the single-value factory above.
	 */
	public static List<RecordDatableIdText> of(@NonNull Collection<? extends RecordDatableId> values) {
		return ListUtil.convertStrict(values, RecordDatableIdText::of);
	}

	/**
	 * The wrapped id is required non-null, so there is always something to render.
	 */
	@Override
	public boolean isEmpty() {return false;}

	@Override
	public <CTX> Optional<String> tryLocalize(Translator<CTX> translator,
			CTX ctx, Locale locale) {
		// Hands the whole object to the translator so a type-specific translator can choose the
		// output.
		return translator.translateExoticText(this, ctx, locale);
	}

}
