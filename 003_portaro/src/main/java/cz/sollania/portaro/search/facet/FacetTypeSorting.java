package cz.sollania.portaro.search.facet;

import cz.sollania.portaro.sorting.SortingItem;

import static cz.sollania.portaro.sorting.SortingItem.ofSimpleIdAsNativeTextAsc;
import static cz.sollania.portaro.sorting.SortingItem.ofSimpleIdAsNativeTextDesc;

/**
 * Sortings of facet values; the id of a descending one starts with a minus (e.g. "-freq").
 */
public class FacetTypeSorting {

    /**
     * Default sorting of a new facet type.
     */
    public static final SortingItem SORTING_FREQ_DESC = ofSimpleIdAsNativeTextDesc("freq");
    public static final SortingItem SORTING_ALPH_ASC = ofSimpleIdAsNativeTextAsc("alphabet");
    public static final SortingItem SORTING_ALPH_DESC = ofSimpleIdAsNativeTextDesc("alphabet");
    public static final SortingItem SORTING_CHRONO_ASC = ofSimpleIdAsNativeTextAsc("chrono");
    public static final SortingItem SORTING_CHRONO_DESC = ofSimpleIdAsNativeTextDesc("chrono");
    public static final SortingItem SORTING_NUM_ASC = ofSimpleIdAsNativeTextAsc("num");
    public static final SortingItem SORTING_NUM_DESC = ofSimpleIdAsNativeTextDesc("num");

}
