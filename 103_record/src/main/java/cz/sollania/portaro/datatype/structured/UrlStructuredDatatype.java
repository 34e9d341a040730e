/*
 * Text datatype for absolute http or https urls, restricted by overriding pattern() with
 * URL_PATTERN; it offers no autocomplete.
 */
package cz.sollania.portaro.datatype.structured;

import org.jspecify.annotations.Nullable;

public record UrlStructuredDatatype() implements TextStructuredDatatype {

    /**
     * Absolutni http(s) url.
     */
    public static final String URL_PATTERN = "^https?://\\S+$";

    private static final UrlStructuredDatatype UNRESTRICTED = new UrlStructuredDatatype();

    public static UrlStructuredDatatype unrestricted() {
        return UNRESTRICTED;
    }

    @Override
    public @Nullable String pattern() {
        return URL_PATTERN;
    }

    @Override
    public @Nullable String autocompleteDataUrl() {
        return null;
    }
}
