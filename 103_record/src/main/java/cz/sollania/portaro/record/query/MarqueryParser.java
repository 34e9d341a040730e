/*
 * Parses a marquery string with one anchored regular expression and feeds each matched selection
 * to a FieldGroupFiller. Each selection uses four consecutive capture groups: field codes, field
 * repetitions after '#', subfield codes after '.', and subfield repetitions after a second '#'.
 * Code groups go through convertFieldCodes, repetition groups go through a comma-list-to-Integer
 * converter, and the filler's result is returned.
 */
package cz.sollania.portaro.record.query;

import cz.sollania.portaro.commons.convert.ChainingConverter;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.RegExpUtils;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.NonNull;

public class MarqueryParser {

	private static final String F_NUMBER_REGEX = "(?:[0-9a-z]+)";
	private static final String F_REP_REGEX = "(?:[0-9]+)";
	private static final String SF_CODES_REGEX = "(?:[0-9a-z]+)";
	private static final String SF_REP_REGEX = "(?:[0-9]+)";
	private static final Pattern PATTERN = Pattern.compile(
			RegExpUtils.startEnd(
					RegExpUtils.listWithoutBrackets(
							RegExpUtils.optionalOne(RegExpUtils.listInf(F_NUMBER_REGEX, true), false) +
							RegExpUtils.optionalOne("#" + RegExpUtils.listInf(F_REP_REGEX, true), false) +
							RegExpUtils.optionalOne("\\." + RegExpUtils.listInf(SF_CODES_REGEX, true), false) +
							RegExpUtils.optionalOne("#" + RegExpUtils.listInf(SF_REP_REGEX, true), false),
							false
					)
			)
	);
	/**
	 * Splits on commas, throws on blank items and converts each item to an Integer; for example,
	 * "1,3" gives [1, 3].
	 */
	private static final Converter<String, List<Integer>> NUMBER_LIST_CONVERTER = new ChainingConverter<>(
			new StringToStringListConverter(true, ",").throwOnBlankItems(),
			new ListToModifiedListConverter<>(new StringToIntegerConverter())
	);

	/**
	 * Creates part of marquery which targets subfield. Such part has form 'fieldNumber.subfieldCode'.
	 */
	public static String sf(int fieldNumber, String subfieldCode) {
		// For example, sf(245, "a") gives "245.a".
		return fieldNumber + "." + subfieldCode;
	}

	public boolean isValid(String query) {
		return PATTERN.matcher(query).matches();
	}

	public ValFieldGroup parse(String query, FieldGroupFiller filler) {
		Matcher matcher = PATTERN.matcher(query);
		// A query that does not match adds nothing, yet the filler's result is still returned
		// rather than an error.
		if (matcher.matches()) {
			int mainGroups = 15;
			int groupsInSingleGroup = 4;
			// i takes the values 1, 5, 9 up to 57, which gives fifteen blocks of four groups;
			// groups i to i+3 are field codes, field reps, subfield codes and subfield reps, and a
			// block whose field-code group did not match is skipped.
			for (int i = 1; i <= (mainGroups-1)*groupsInSingleGroup + 1; i+=groupsInSingleGroup) {
				if (matcher.group(i) != null) {
					filler.add(
							convertFieldCodes(matcher.group(i), true), NUMBER_LIST_CONVERTER.convert(matcher.group(i+1)),
							convertFieldCodes(matcher.group(i+2), false), NUMBER_LIST_CONVERTER.convert(matcher.group(i+3))
					);
				}
			}
		}
		return filler.getResult();
	}

	/**
	 * @param group part of the query. Can be list enclosed by brackets, or text without brackets for shortcut.
	 * @param strictLists if list without brackets is not allowed
	 * @return Non-null, can be empty or immutable. List of strings, one field code fills one element of list.
	 */
	@NonNull
	private List<String> convertFieldCodes(String group, boolean strictLists) {
		// Both brackets present means an explicit list; for example, "[245, 100]" is split on
		// commas and trimmed to ["245", "100"].
		if (group != null && group.contains("[") && group.contains("]")) {

			String withoutBrackets = StringUtil.removeEnclosingBracketsStrict(group, '[', ']');
			return Arrays.stream(withoutBrackets.split(","))
					.map(String::trim)
					.toList();

		} else {
			// Field codes allow at most one unbracketed code, giving a one-element or empty list,
			// while unbracketed subfield codes go to the single-letter shortcut.
			if (strictLists) {
				return ListUtil.singletonListOrEmptyIfNull(StringUtil.notEmptyString(group));
			} else {
				return StringUtil.createListOfSingleLetters(group);
			}
		}
	}

}
