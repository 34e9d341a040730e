/*
 * Plain text datatype whose only own setting is the autocomplete url; @With builds copies with
 * another url from the shared unrestricted one.
 */
package cz.sollania.portaro.datatype.structured;

import lombok.With;

import org.jspecify.annotations.Nullable;

@With
public record SimpleTextStructuredDatatype(@Nullable String autocompleteDataUrl) implements TextStructuredDatatype {

    private static final SimpleTextStructuredDatatype UNRESTRICTED = new SimpleTextStructuredDatatype(null);

    public static SimpleTextStructuredDatatype unrestricted() {
        return UNRESTRICTED;
    }
}
