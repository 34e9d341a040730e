/*
 * Common contract for two paging styles, RangePaging and KeysetPaging. In JSON, the "type"
 * property picks which record is built, "keyset" or "range". Both styles start counting pages at
 * FIRST_PAGE_NUMBER.
 */
package cz.sollania.portaro.search;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import cz.sollania.portaro.commons.object.Range;

import java.util.LinkedHashMap;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = KeysetPaging.class, name = "keyset"),
        @JsonSubTypes.Type(value = RangePaging.class, name = "range")
})
public sealed interface Paging permits
        KeysetPaging,
        RangePaging {

    int FIRST_PAGE_NUMBER = 1;

    int ROWS_TO_LOOK_BEYOND_HORIZON = 1;

    int pageSize();
    int pageNumber();

    static RangePaging ofRange(Range range) {
        return new RangePaging(range);
    }

    // Moves keyset paging forward one page number and keeps the page size; for example, page 3 of
    // size 20 with new last values becomes page 4 of size 20, which is no longer a first page.
    static KeysetPaging ofNextKeySetPage(KeysetPaging currentPage, LinkedHashMap<String, Object> newLastValues) {
        return KeysetPaging.forNextPage(
                currentPage.pageSize()
                , currentPage.pageNumber() + 1
                , newLastValues
        );
    }

}
