/*
 * Paging by page number and page size that converts to and from Range. Page arithmetic such as
 * moving to the next page or changing the size is done by Range, and the result is wrapped back
 * into a new record.
 */
package cz.sollania.portaro.search;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.Range;

import jakarta.validation.constraints.Min;

import lombok.NonNull;

/**
 * The components come in the order pageNumber then pageSize, the reverse of KeysetPaging, so
 * positional calls must follow this order; for example, of(2, 50) is page 2 of size 50.
 */
public record RangePaging(
        @Min(1) int pageNumber
        , @Min(1) int pageSize
) implements Paging {

    public RangePaging(@NonNull Range range) {
        this(range.getPageNumber(), range.getPageSize());
    }

    public Range range() {
        return Range.of(pageNumber(), pageSize());
    }

    public RangePaging withPageSize(int pageSize) {
        return new RangePaging(range().withPageSize(pageSize));
    }

    public static RangePaging forAll() {
        return new RangePaging(Range.forAll());
    }

    public static RangePaging of(@Min(1) int pageNumber, @Min(1) int pageSize) {
        return new RangePaging(pageNumber, pageSize);
    }

    public static RangePaging forFirstPage(int pageSize) {
        return new RangePaging(Range.forFirstPage(pageSize));
    }

    public static RangePaging forSingle() {
        return forFirstPage(1);
    }

    public static RangePaging forFirstTwo() {
        return forFirstPage(2);
    }

    public RangePaging incrementPage() {
        return new RangePaging(range().incrementPage());
    }

    @JsonIgnore
    public boolean lookingBeyondHorizon() {
        return false;
    }

}
