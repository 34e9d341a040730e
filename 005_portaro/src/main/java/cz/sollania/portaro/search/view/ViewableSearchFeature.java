/*
 * Lists the optional capabilities a search view can switch on. Jackson writes each constant under
 * the name in its @JsonProperty rather than its Java constant name.
 */
package cz.sollania.portaro.search.view;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum ViewableSearchFeature {

    @JsonProperty("sorting")
    SORTING,

    @JsonProperty("pageSizeChanging")
    PAGE_SIZE_CHANGING,

    @JsonProperty("faceting")
    FACETING,

    @JsonProperty("alphabet-start")
    ALPHABET_START,

    @JsonProperty("alphabet-numbers")
    ALPHABET_NUMBERS,

    @JsonProperty("alphabet-latin")
    ALPHABET_LATIN,

    @JsonProperty("alphabet-cyrillic")
    ALPHABET_CYRILLIC,

    @JsonProperty("randomPageAccessing")
    RANDOM_PAGE_ACCESSING
}
