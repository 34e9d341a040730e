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

/**
 * Od .. do stránkování.
 * Definuje požadavek na data, které se stránkují.
 */
@With
public class Range implements Serializable {
	public static final int FIRST_PAGE_NUMBER = 1;
	public static final int MIN_PAGE_SIZE = 1;
	public static final int DEFAULT_PAGE_SIZE = 10;
	public static final int ALL_PAGE_SIZE = Integer.MAX_VALUE;
	@Min(MIN_PAGE_SIZE)
	private final int pageNumber;
	@Min(MIN_PAGE_SIZE)
	private final int pageSize;

	public Range(final @Min(MIN_PAGE_SIZE) int pageNumber, final @Min(MIN_PAGE_SIZE) int pageSize) {
		// Both values must be positive, so page 0 or a size of 0 is rejected at construction.
		this.pageNumber = NumberUtil.requirePositive(pageNumber, () -> "Parameter pageNumber should be positive, but is %s".formatted(pageNumber));
		this.pageSize = NumberUtil.requirePositive(pageSize, () -> "Parameter pageSize should be positive, but is %s".formatted(pageSize));
	}

	private Range(final @Min(MIN_PAGE_SIZE) int pageSize) {
		this(FIRST_PAGE_NUMBER, pageSize);
	}

	/**
	 * Vytvoří stránkování pro jeden jediný prvek.
	 */
	public static Range forSingle() {
		return forFirstPage(1);
	}

	/**
	 * Vytvoří stránkování pro všechny prvky v první stránce.
	 */
	public static Range forAll() {
		return forFirstPage(ALL_PAGE_SIZE);
	}

	/**
	 * Zadaná velikost bude držena i pro všechny další stránky.
	 */
	public static Range forFirstPage(final @Min(MIN_PAGE_SIZE) int pageSize) {
		return new Range(pageSize);
	}

	public static Range of(final @Min(MIN_PAGE_SIZE) int pageNumber, final @Min(MIN_PAGE_SIZE) int pageSize) {
		return new Range(pageNumber, pageSize);
	}

	public Range incrementPage() {
		// No overflow check; page number Integer.MAX_VALUE wraps negative and then fails the
		// positive check in the constructor.
		return this.withPageNumber(this.pageNumber + 1);
	}

	@JsonProperty
	@Min(MIN_PAGE_SIZE)
	public int getPageNumber() {
		return pageNumber;
	}

	@JsonProperty
	@Min(MIN_PAGE_SIZE)
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Pořadí (od 1) prvního prvku této stránky.
	 *
	 * @return Pořadí prvního prvku této stránky.
	 */
	@JsonIgnore
	public int getInclusiveFrom() {
		return getExclusiveFrom() + 1;
	}

	/**
	 * Počet prvků před touto stránkou.
	 *
	 * @return Počet prvků předchozích stránek.
	 */
	@JsonIgnore
	public int getExclusiveFrom() {
		// Page 3 of size 10 gives 20 items before it. For forAll on page 2 or later this
		// multiplication overflows int.
		return (getPageNumber() - 1) * getPageSize();
	}

	/**
	 * Pořadí (od 1) posledního prvku této stránky.
	 *
	 * @return Pořadí posledního prvku této stránky.
	 */
	@JsonIgnore
	public int getInclusiveTo() {
		// Page 3 of size 10 gives 30. Overflows for ALL_PAGE_SIZE when pageNumber exceeds 1.
		return getPageNumber() * getPageSize();
	}

	@JsonIgnore
	private int getExclusiveTo() {
		// For ALL_PAGE_SIZE on page 1 this overflows to Integer.MIN_VALUE.
		return getInclusiveTo() + 1;
	}

	/**
	 * Jsou všechny prvky, nebo jen jedna stránka takového stránkování?
	 *
	 * @return Ano, jsou to všechny prvky.
	 */
	@JsonIgnore
	public boolean isForAll() {
		// Only the exact ALL_PAGE_SIZE counts as all; any other large size is paged normally.
		return pageSize == Integer.MAX_VALUE;
	}

	/**
	 * Je to pouze jeden záznam bez stránkování?
	 *
	 * @return Ano, je to jeden záznam bez stránkování.
	 */
	@JsonIgnore
	public boolean isForSingle() {
		return pageSize == 1 && pageNumber == 1;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) { return true; }

		if (o instanceof Range) {
			final Range range = (Range)o;
			return this.getPageNumber() == range.getPageNumber()
				&& this.getPageSize() == range.getPageSize();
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
		return "page " + pageNumber + " (size " + pageSize + ")";
	}

	/**
	 * Aplikuje stránkování na seznam.
	 * Pro prázdný seznam nebo stránku mimo rozsah vrací prázdný seznam.
	 *
	 * @return Aplikované stránkování.
	 */
	public <E> List<E> applyTo(final List<E> list) {
		if (list.isEmpty()) { return List.of(); }

		final var inclusiveFromIndex = getInclusiveFrom() - 1;
		// Page starting past the last element yields an empty list, e.g. page 3 size 10 on 15
		// items.
		if (inclusiveFromIndex > (list.size() - 1)) { return List.of(); }

		// Page 2 size 10 gives 20 as the exclusive index; it is clamped to size below, so page 2
		// on 15 items returns indexes 10 to 14.
		var exclusiveToIndex = getExclusiveTo() - 1;
		if (exclusiveToIndex > list.size()) {
			exclusiveToIndex = list.size();
		}
		// Returns a view backed by the input list, not a copy.
		return list.subList(inclusiveFromIndex, exclusiveToIndex);
	}

	public <E> Stream<E> applyTo(final Stream<E> stream) {
		// Skipped for forAll so no skip or limit is applied on the unbounded size.
		if (isForAll()) {
			return stream;
		} else {
			return stream
				.skip(getExclusiveFrom())
				.limit(getPageSize());
		}
	}
}
