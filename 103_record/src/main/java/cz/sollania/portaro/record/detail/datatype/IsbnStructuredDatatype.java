/*
 * Text datatype for ISBN fields that forbids blank values and limits the length to 10 through 17
 * characters. That range covers a bare ISBN-10 and a hyphenated ISBN-13 (13 digits plus 4
 * hyphens). The unrestricted instance has no autocomplete URL; withAutocompleteDataUrl yields
 * copies with one.
 */
package cz.sollania.portaro.record.detail.datatype;

import cz.sollania.portaro.datatype.structured.TextStructuredDatatype;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * ISBN-10 nebo ISBN-13, s pomlckami i bez nich (10 az 17 znaku); prazdna hodnota neni pripustna.
 */
@With
public record IsbnStructuredDatatype(@Nullable String autocompleteDataUrl) implements TextStructuredDatatype {

	private static final IsbnStructuredDatatype UNRESTRICTED = new IsbnStructuredDatatype(null);

	public static IsbnStructuredDatatype unrestricted() {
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
		return 10;
	}

	@Override
	@NonNull
	public Integer maxLength() {
		return 17;
	}
}
