/*
 * Immutable page window over ordered results, given as a 1-based page number and a page size.
 * Factories build a first page, a single item or an all-items range, and the Lombok withers give
 * shifted copies. Item positions come from these two numbers, and applyTo cuts that window out of
 * a list or a stream.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.With;

@SuppressWarnings({"squid:S3553", "squid:ClassVariableVisibilityCheck"})
@With
@AllArgsConstructor
public class Range implements Serializable {

	public static final int FIRST_PAGE_NUMBER = 1;
	public static final int DEFAULT_PAGE_SIZE = 10;
	// The page size that marks an all-items range; isForAll compares against it.
	private static final int ALL_PAGE_SIZE = Integer.MAX_VALUE;

	private final int pageNumber;  // 1 = first page
	private final int pageSize;

	private Range(final int pageSize) {
		this(FIRST_PAGE_NUMBER, pageSize);
	}

	public static Range forSingle() {
		return forFirstPage(1);
	}

	public static Range forAll() {
		return forFirstPage(ALL_PAGE_SIZE);
	}

	public static Range forFirstPage(int pageSize) {
		return new Range(pageSize);
	}

	public static Range of(final int pageNumber, final int pageSize) {
		return new Range(pageNumber, pageSize);
	}

	public Range incrementPage() {
		return this.withPageNumber(this.pageNumber + 1);
	}

	public Range decrementPage() {
		return this.withPageNumber(this.pageNumber - 1);
	}

	@JsonProperty
	public int getPageNumber() {
		return pageNumber;
	}

	@JsonProperty
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * The first item number in range
	 */
	@com.fasterxml.jackson.annotation.JsonIgnore
	public int getInclusiveFrom() {
		return this.getExclusiveFrom() + 1;
	}

	/**
	 * The number of last item EXCLUDED from range
	 */
	@com.fasterxml.jackson.annotation.JsonIgnore
	public int getExclusiveFrom() {
		// Example: page 3 of size 10 gives 20, so items 21 to 30 make up the page.
		return (getPageNumber() - 1) * getPageSize();
	}

	/**
	 * The number of last item INCLUDED in range
	 */
	@JsonIgnore
	public int getInclusiveTo() {
		// Example: page 3 of size 10 gives 30, the last item number on that page.
		return getPageNumber() * getPageSize();
	}

	/**
	 * The number of first item EXCLUDED after range
	 */
	@JsonIgnore
	private int getExclusiveTo() {
		return this.getInclusiveTo() + 1;
	}

	@com.fasterxml.jackson.annotation.JsonIgnore
	public boolean isForAll() {
		return pageSize == ALL_PAGE_SIZE;
	}

	@com.fasterxml.jackson.annotation.JsonIgnore
	public boolean isForSingle() {
		// Only page 1 of size 1 counts; size 1 on a later page does not.
		return pageSize == 1 && pageNumber == FIRST_PAGE_NUMBER;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof Range) {
			final Range range = (Range) o;
			// Equality and hash use only page number and page size.
			return this.getPageNumber() == range.getPageNumber() && this.getPageSize() == range.getPageSize();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(getPageNumber(), getPageSize());
	}

	@Override
	public String toString() {
		return String.format("page %s (size %s)", this.pageNumber, this.pageSize);
	}

	public <E> List<E> applyTo(final List<E> list) {
		// An empty list returns early, so subList is never called on it.
		if (list.isEmpty()) {
			return List.of();
		}
		final int inclusiveFromIndex = getInclusiveFrom() - 1;
		// Converts 1-based item numbers to 0-based indices; a start past the last index yields an
		// empty page rather than an exception.
		if (inclusiveFromIndex > (list.size() - 1)) {
			return List.of();
		}
		// Example: page 2 of size 10 over 15 items gives start 10 and end 20, which is then
		// trimmed to 15.
		int exclusiveToIndex = getExclusiveTo() - 1;
		if (exclusiveToIndex > list.size()) {
			exclusiveToIndex = list.size();
		}
		// subList returns a view backed by the input list, not a copy.
		return list.subList(inclusiveFromIndex, exclusiveToIndex);
	}

	public <E> Stream<E> applyTo(final Stream<E> stream) {
		// An all-items range passes the stream through untouched; otherwise skip drops earlier
		// pages and limit keeps one page.
		if (this.isForAll()) {
			return stream;
		}
		return stream.skip(this.getExclusiveFrom()).limit(this.getPageSize());
	}

}
