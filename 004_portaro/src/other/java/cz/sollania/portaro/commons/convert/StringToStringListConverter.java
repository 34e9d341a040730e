/*
 * Splits a string into a list of strings and then applies configurable checks and cleanups.
 * Settings are changed by chained builder-style methods that return this, so configure an instance
 * before sharing it. convert runs its steps in this order: null handling, optional bracket
 * stripping, the blank-source check, the split, and then a stream of blank checks, trimming and
 * marker filtering.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

public class StringToStringListConverter implements Converter<String, List<String>> {

	/**
	 * Each character counts as a separate delimiter, so both "a,b" and "a;b" split into two items.
	 */
	public static final String DEFAULT_LIST_DELIMITERS = ",;";
	public static final String DELIMITER_COMMA = ",";

	private final String delimiters;

	/**
	 * Items that equal this marker after trimming are dropped. The filter acts only when the
	 * marker has length.
	 */
	private String ignoredItemMarker;
	private boolean canBeInBrackets = false;
	private boolean throwOnBlankItems = false;
	private boolean skipBlankItems = false;
	private boolean trimResults = true;
	private boolean returnNullListIfNullSource = false;
	private boolean returnNullListIfEmptySource = false;

	public StringToStringListConverter() {
		this(DEFAULT_LIST_DELIMITERS);
	}

	public StringToStringListConverter(String delimiters) {
		this.delimiters = delimiters;
	}

	public StringToStringListConverter(boolean canBeInBrackets, String delimiters) {
		this.delimiters = delimiters;
		this.canBeInBrackets = canBeInBrackets;
	}

	public StringToStringListConverter returnNullListIfNullSource(boolean returnNullListIfNullSource) {
		this.returnNullListIfNullSource = returnNullListIfNullSource;
		return this;
	}

	public StringToStringListConverter returnNullListIfEmptySource(boolean returnNullListIfEmptySource) {
		this.returnNullListIfEmptySource = returnNullListIfEmptySource;
		return this;
	}

	public StringToStringListConverter trimResults(boolean trimResults) {
		this.trimResults = trimResults;
		return this;
	}

	public StringToStringListConverter ignoring(String ignoredItemMarker) {
		this.ignoredItemMarker = ignoredItemMarker;
		return this;
	}

	public StringToStringListConverter throwOnBlankItems() {
		this.throwOnBlankItems = true;
		return this;
	}

	public StringToStringListConverter skipBlankItems() {
		this.skipBlankItems = true;
		return this;
	}

	@Override
	public List<String> convert(@Nullable String input) {

		if (input == null) {
			return returnNullListIfNullSource ? null : List.of();
		}

		if (canBeInBrackets) {
			input = StringUtil.removeEnclosingBrackets(input, '[', ']');
		}

		// This check runs after bracket removal, so "[ ]" counts as empty when brackets are
		// allowed.
		if (input.trim().isEmpty()) {
			return returnNullListIfEmptySource ? null : List.of();
		}

		// String.split drops trailing empty tokens, so "a,b," gives two items and the blank check
		// never sees the last one. "a,,b" keeps its empty middle item.
		String[] tokens = input.split("[" + Pattern.quote(delimiters) + "]");

		return Arrays.stream(tokens)
			.peek(s -> {
				if (throwOnBlankItems && StringUtil.isNullOrBlank(s)) {
					throw new ConversionException("Blank item in input list " + Arrays.toString(tokens));
				}
			})
			.filter(s -> !skipBlankItems || StringUtil.hasTrimmedLength(s))
			.map(s -> trimResults ? s.trim() : s)
			.filter(s -> !StringUtil.hasLength(ignoredItemMarker) || !ignoredItemMarker.equals(s))
			.collect(Collectors.toList());
	}
}
