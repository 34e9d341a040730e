/*
 * Text datatype for ISSN values with fixed constraints: never blankable, length bounded by 8 and
 * 9, and matching the Issn8Validator pattern. Only the autocomplete URL varies; @With creates
 * copies with a different URL, while unrestricted() shares one instance with no URL.
 */
package cz.sollania.portaro.record.detail.datatype;

import cz.sollania.portaro.datatype.structured.TextStructuredDatatype;
import cz.sollania.portaro.record.isbn.Issn8Validator;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

@With
public record IssnStructuredDatatype(@Nullable String autocompleteDataUrl) implements TextStructuredDatatype {
	private static final IssnStructuredDatatype UNRESTRICTED = new IssnStructuredDatatype(null);

	public static IssnStructuredDatatype unrestricted() {
		return UNRESTRICTED;
	}

	@Override
	@NonNull
	public Boolean blankable() {
		return false;
	}

	@Override
	@NonNull
	public Integer minLength() {
		return 8;
	}

	@Override
	@NonNull
	public Integer maxLength() {
		return 9;
	}

	@Override
	@NonNull
	public String pattern() {
		return Issn8Validator.REGEX;
	}

}
