/*
 * Describes one page of keyset pagination. lastValues holds the sort-key values of the last row of
 * the previous page, keyed by column name in insertion order, instead of an offset. A null map
 * marks the first page. The map goes to and from JSON through LastValuesSerializer and
 * LastValuesDeserializer, and the look-ahead flag is left out of JSON.
 */
package cz.sollania.portaro.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import cz.sollania.portaro.commons.util.ObjectUtil;

import jakarta.validation.constraints.NotEmpty;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record KeysetPaging(
        int pageSize
        , int pageNumber
        , @JsonIgnore boolean lookingBeyondHorizon
        , @NotEmpty
          @JsonDeserialize(using = LastValuesDeserializer.class)
          @JsonSerialize(using = LastValuesSerializer.class)
        @Nullable LinkedHashMap<String, Object> lastValues
) implements Paging {

    public static KeysetPaging forFirstPage(int pageSize) {
        return new KeysetPaging(pageSize, FIRST_PAGE_NUMBER, false, null);
    }

    public static KeysetPaging forNextPage(int pageSize, int nextPageNumber, LinkedHashMap<String, Object> lastValues) {
        return new KeysetPaging(pageSize, nextPageNumber, false, lastValues);
    }

    /**
     * Copies the page size and number from the single-key paging, turns its last value into a
     * one-entry map under keyColumn through ObjectUtil.elvis, and sets lookingBeyondHorizon.
     */
    public static KeysetPaging forSingleKeysetPageBeyondHorizon(SingleKeysetPaging<UUID> paging, @NonNull String keyColumn) {
        return new KeysetPaging(
                paging.pageSize()
                , paging.pageNumber()
                , true
                , ObjectUtil.elvis(paging.lastValue(), lastValue -> new LinkedHashMap<>(Map.of(
                        keyColumn,
                        lastValue
                ))));
    }

    @JsonIgnore
    public boolean first() {
        return lastValues == null;
    }

    @JsonIgnore
    public int pageSizeIncludingLookingBeyondHorizon() {
        // With the flag set, ROWS_TO_LOOK_BEYOND_HORIZON extra rows are asked for; for example,
        // pageSize 20 gives 21, and without the flag it stays 20.
        return lookingBeyondHorizon ? pageSize + ROWS_TO_LOOK_BEYOND_HORIZON : pageSize;
    }

}
