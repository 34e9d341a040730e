package cz.sollania.portaro.datatype.structured;

import org.jspecify.annotations.Nullable;

/**
 * Textova hodnota; null omezeni = neomezeno.
 */
public non-sealed interface TextStructuredDatatype extends ScalarStructuredDatatype {

    @Nullable
    default Boolean blankable() {
        return null;
    }

    @Nullable
    default Integer minLength() {
        return null;
    }

    @Nullable
    default Integer maxLength() {
        return null;
    }

    /**
     * Regularni vyraz, kteremu musi hodnota odpovidat.
     */
    @Nullable
    default String pattern() {
        return null;
    }

    /**
     * Url, ze ktere frontend nacita naseptavane hodnoty.
     */
    @Nullable
    String autocompleteDataUrl();
}
