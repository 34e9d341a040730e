/*
 * Frontend description of a text datatype named TEXT, flattening the blankable, length, pattern
 * and autocomplete restrictions; each null means no restriction.
 */
package cz.sollania.portaro.datatype.structured.view;


import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record SimpleTextStructuredDatatypeResponse(@Nullable Boolean blankable, @Nullable Integer minLength, @Nullable Integer maxLength, @Nullable String pattern, @Nullable String autocompleteDataUrl) implements StructuredDatatypeResponse {

    @Override
    public @NonNull String name() {
        return "TEXT";
    }
}
