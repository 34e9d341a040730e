/*
 * Holds the sort orders a facet can use. Each is built from a string id that also serves as its
 * native label, and a leading "-" marks the descending variant of a key.
 */
package cz.sollania.portaro.search.lucene.facets;

import cz.sollania.portaro.search.sorting.Sorting;

import static cz.sollania.portaro.search.sorting.Sorting.ofIdAsNativeText;

public class FacetTypeSorting {

    /**
     * Default sorting chosen by FacetType.createDefault.
     */
    public static final Sorting SORTING_FREQ_DESC = ofIdAsNativeText("-freq");
    public static final Sorting SORTING_ALPH_ASC = ofIdAsNativeText("alphabet");
    public static final Sorting SORTING_ALPH_DESC = ofIdAsNativeText("-alphabet");
    public static final Sorting SORTING_CHRONO_ASC = ofIdAsNativeText("chrono");
    public static final Sorting SORTING_CHRONO_DESC = ofIdAsNativeText("-chrono");
    public static final Sorting SORTING_NUM_ASC = ofIdAsNativeText("num");
    public static final Sorting SORTING_NUM_DESC = ofIdAsNativeText("-num");

}
