/*
 * Keyset paging keyed by one value of type VAL, with lastValueNumber carried alongside it. A null
 * lastValue marks the first page. KeysetPaging.forSingleKeysetPageBeyondHorizon turns this record
 * into the multi-column form.
 */
package cz.sollania.portaro.search;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

public record SingleKeysetPaging<VAL>(
        int pageSize
        , int pageNumber
        , @Nullable VAL lastValue
        , @Nullable Integer lastValueNumber
) {

    public static <VAL> SingleKeysetPaging<VAL> forFirstPage(int pageSize) {
        return new SingleKeysetPaging<VAL>(pageSize, Paging.FIRST_PAGE_NUMBER, null, null);
    }

    public static <VAL> SingleKeysetPaging<VAL> forNextPage(int pageSize, int nextPageNumber, @NonNull VAL lastValue, @NonNull Integer lastValueNumber) {
        return new SingleKeysetPaging<VAL>(pageSize, nextPageNumber, lastValue, lastValueNumber);
    }

    @JsonIgnore
    public boolean first() {
        return lastValue == null;
    }

}
