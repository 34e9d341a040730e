/*
 * Page-number and page-size paging that converts to and from Range. Each derived value (resized,
 * next page, first page, all rows) is built by changing a Range and wrapping it again, so Range's
 * own rules decide the resulting numbers.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;

import jakarta.validation.constraints.Min;

import java.util.Objects;

import lombok.NonNull;

public record RangePaging (
        @Min(1) int pageNumber,
        @Min(1) int pageSize
        ) implements Paging{

    /**
     * Copies page number and page size out of the Range into the record components.
     */
    public RangePaging(@NonNull Range range){
        this(range.getPageNumber(), range.getPageSize());
        Objects.requireNonNull(range, "range is marked non-null but is null");
    }

    public Range range(){
        return Range.of(pageNumber(), pageSize());
    }

    public RangePaging withPageSize(int pageSize) {
        // Resizing is delegated to Range.withPageSize, so whatever it does with the page number
        // carries over.
        return new RangePaging(range().withPageSize(pageSize));
    }

    public static RangePaging forAll() {
        return new RangePaging(Range.forAll());
    }

    public static RangePaging of(
            @Min(1) int pageNumber,
            @Min(1) int pageSize) {
        return new RangePaging(pageNumber, pageSize);
    }

    public static RangePaging forFirstPage(int pageSize) {
        return new RangePaging(Range.forFirstPage(pageSize));
    }

    public static RangePaging forSingle() {
        // First page holding one row; forFirstTwo below does the same with two rows.
        return forFirstPage(1);
    }

    public static RangePaging forFirstTwo() {
        return forFirstPage(2);
    }

    public RangePaging incrementPage() {
        return new RangePaging(range().incrementPage());
    }

}
