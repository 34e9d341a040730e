package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.util.NumberUtil;

import jakarta.validation.constraints.Min;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.With;

@With
public class Range implements Serializable {

    public static final int FIRST_PAGE_NUMBER = 1;

    public static final int MIN_PAGE_SIZE = 1;

    public static final int DEFAULT_PAGE_SIZE = 10;

    private static final int ALL_PAGE_SIZE = Integer.MAX_VALUE;

    @Min(FIRST_PAGE_NUMBER)
    private final int pageNumber;

    @Min(MIN_PAGE_SIZE)
    private final int pageSize;

    public Range(@Min(FIRST_PAGE_NUMBER) int pageNumber, @Min(MIN_PAGE_SIZE) int pageSize) {

        this.pageNumber = NumberUtil.requirePositive(
            pageNumber,
            () -> "Parameter pageNumber should be positive, but is %s".formatted(pageNumber)
        ).intValue();

        this.pageSize = NumberUtil.requirePositive(
            pageSize,
            () -> "Parameter pageSize should be positive, but is %s".formatted(pageSize)
        ).intValue();

    }

    private Range(@Min(MIN_PAGE_SIZE) int pageSize) {
        this(FIRST_PAGE_NUMBER, pageSize);
    }

    public static Range forSingle() {
        return forFirstPage(1);
    }

    public static Range forAll() {
        return forFirstPage(ALL_PAGE_SIZE);
    }

    public static Range forFirstPage(@Min(MIN_PAGE_SIZE) int pageSize) {
        return new Range(pageSize);
    }

    public static Range of(@Min(FIRST_PAGE_NUMBER) int pageNumber, @Min(MIN_PAGE_SIZE) int pageSize) {
        return new Range(pageNumber, pageSize);
    }

    public Range incrementPage() {
        // Goes through withPageNumber and so through the validating constructor; pageSize is
        // unchanged.
        return withPageNumber(pageNumber+1);
    }

    @JsonProperty
    @Min(FIRST_PAGE_NUMBER)
    public int getPageNumber() {
        return pageNumber;
    }

    @JsonProperty
    @Min(MIN_PAGE_SIZE)
    public int getPageSize() {
        return pageSize;
    }

    /**
     * @return inclusive offset from 1, so elements with greater index will be kept.
     */
    @JsonIgnore
    public int getInclusiveFrom() {
        return getExclusiveFrom() + 1;
    }

    /**
     * @return exclusive offset from 0, so elements with greater index will be kept.
     */
    @JsonIgnore
    public int getExclusiveFrom() {
        // Items skipped before this page, e.g. page 3 of size 10 gives 20.
        return (getPageNumber()-1)*getPageSize();
    }

    /**
     * @return inclusive offset from 1, so elements below and equals to this will be kept.
     */
    @JsonIgnore
    public int getInclusiveTo() {
        // Last kept position, counted from 1, e.g. page 3 of size 10 gives 30. Overflows int when
        // pageSize is ALL_PAGE_SIZE and pageNumber is above 1.
        return getPageNumber()*getPageSize();
    }

    /**
     * @return exclusive offset from 1, so elements below this will be kept.
     */
    @JsonIgnore
    private int getExclusiveTo() {
        return getInclusiveTo() + 1;
    }

    @JsonIgnore
    public boolean isForAll() {
        // Only ranges built with ALL_PAGE_SIZE, for example through forAll, count as covering
        // everything.
        return this.pageSize == ALL_PAGE_SIZE;
    }

    @JsonIgnore
    public boolean isForSingle() {
        return this.pageSize == 1 && this.pageNumber == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o instanceof Range range) {
            return getPageNumber() == range.getPageNumber()
                && getPageSize() == range.getPageSize();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getPageNumber(), getPageSize());
    }

    @Override
    public String toString() {
        return "page " + pageNumber + " (size " + pageSize + ")";
    }

    /**
     * Applies this range to the given list.
     *
     * @param list the list to apply this range on.
     * @return a subList of the given list matching the limits of this range; never returns null. List actually kept
     *         original order.
     * @param <E> the type of the elements in the list.
     */
    public <E> List<E> applyTo(List<E> list) {
        if (list.isEmpty()) {
            return List.of();
        }
        final int inclusiveFromIndex = this.getInclusiveFrom() - 1;
        // A page that starts past the last element yields an empty list rather than a subList
        // error.
        if (inclusiveFromIndex > list.size() - 1) {
            return List.of();
        }
        // Turns the exclusive bound counted from 1 back into a subList end index, e.g. page 3 of
        // size 10 gives 30, so indexes 20 to 29 are kept.
        int exclusiveToIndex = (this.getExclusiveTo() - 1);
        // The last page may be shorter than pageSize, so the end is clamped to the list size.
        if (exclusiveToIndex > list.size()) {
            exclusiveToIndex = list.size();
        }
        // The result is a view backed by the given list, so changes to either show in the other.
        return list.subList(inclusiveFromIndex, exclusiveToIndex);
    }

    /**
     * Applies this range to the stream by calling {@link Stream#skip(long)} and {@link Stream#limit(long)} passing
     * {@link Range#getExclusiveFrom()} and {@link Range#pageSize} as arguments.
     * @implNote If this range actually presents complete range, returned stream is the same as given.
     */
    public <E> Stream<E> applyTo(Stream<E> stream) {
        // A range for all is page 1 with the largest page size, so it is returned unchanged
        // instead of skipping zero and limiting.
        if (this.isForAll()) {
            return stream;
        }
        return stream
            .skip(getExclusiveFrom())
            .limit(getPageSize());
    }

}
