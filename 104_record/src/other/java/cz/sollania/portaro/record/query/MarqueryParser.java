/*
 * Parses a compact query naming fields, field repetitions, subfield codes and subfield
 * repetitions, and feeds each selection to a FieldGroupFiller. One query holds up to four
 * comma-separated items of the form number#reps.codes#reps, where each part is optional and may be
 * a single value or a bracketed list. parse matches the whole string, walks the captured groups
 * item by item and returns whatever the filler built. A non-matching string adds nothing before
 * the result is read.
 */
package cz.sollania.portaro.record.query;

import cz.sollania.portaro.commons.convert.ChainingConverter;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.util.RegExpUtils;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.NonNull;

public class MarqueryParser {

    private static final String F_NUMBER_REGEX = "(?:[0-9]+)";
    private static final String F_REP_REGEX = "(?:[0-9]+)";
    private static final String SF_CODES_REGEX = "(?:[0-9a-z]+)";
    private static final String SF_REP_REGEX = "(?:[0-9]+)";
    /**
     * Each item has four capturing groups: field numbers, field reps, subfield codes and subfield
     * reps. The alternatives for one to four items hold 1+2+3+4 = 10 item slots, so 40 groups in
     * all.
     */
    private static final Pattern PATTERN = Pattern.compile(RegExpUtils.startEnd(
            listWithoutBrackets(RegExpUtils.optionalOne(listInf(F_NUMBER_REGEX, true), false)
                    + RegExpUtils.optionalOne("#" + listInf(F_REP_REGEX, true), false)
                    + RegExpUtils.optionalOne("\\." + listInf(SF_CODES_REGEX, true), false)
                    + RegExpUtils.optionalOne("#" + listInf(SF_REP_REGEX, true), false), false
            )));
    /**
     * Splits on commas, throwing on blank items, and converts each piece to an Integer.
     */
    private static final Converter<String, List<Integer>> NUMBER_LIST_CONVERTER = new ChainingConverter<>(
            new StringToStringListConverter(true, ",")
                    .throwOnBlankItems(),
            new ListToModifiedListConverter<>(
                    new StringToIntegerConverter()
            )
    );

    /**
     * Builds the query for one subfield, for example sf(245, "a") gives "245.a".
     */
    public static String sf(int fieldNumber, String subfieldCode) {
        return fieldNumber + "." + subfieldCode;
    }

    public boolean isValid(String query) {
        return PATTERN.matcher(query).matches();
    }

    public ValFieldGroup parse(String query, FieldGroupFiller filler) {
        Matcher matcher = PATTERN.matcher(query);
        if (matcher.matches()) {
            // i = 1, 5, ..., 37 visits the first group of each of the ten item slots. Only the
            // slots of the matched alternative are set, and a slot whose field-number group is
            // null is skipped. For "245.a" the slot at 1 is used, with "245" in group 1 and "a" in
            // group 3.
            for (int i = 1; i <= 37; i+=4) {
                if (matcher.group(i) != null) {
                    filler.add(
                            NUMBER_LIST_CONVERTER.convert(matcher.group(i)),
                            NUMBER_LIST_CONVERTER.convert(matcher.group(i + 1)),
                            convertSubfieldCodes(matcher.group(i + 2)),
                            NUMBER_LIST_CONVERTER.convert(matcher.group(i + 3))
                    );
                }
            }
        }
        return filler.getResult();
    }

    private @NonNull List<String> convertSubfieldCodes(String group) {
        // A bracketed list such as "[a, b]" is split on commas and trimmed to ["a", "b"]. Any
        // other text, including null when no subfield part was given, goes to
        // createListOfSingleLetters.
        if (group != null && group.contains("[") && group.contains("]")) {
            String withoutBrackets = StringUtil.removeEnclosingBrackets(group, '[', ']');
            return Arrays.stream(withoutBrackets.split(","))
                    .map(String::trim)
                    .toList();
        }
        else {
            return StringUtil.createListOfSingleLetters(group);
        }
    }

    private static String list(String content, boolean grouping) {
        return ((grouping)
                ? "("
                : "(?:")
                .concat("(?:content?)" +
                        "|\\[(?:content)\\]" +
                        "|\\[(?:content), *(?:content)\\]" +
                        "|\\[(?:content), *(?:content), *(?:content)\\]" +
                        "|\\[(?:content), *(?:content), *(?:content), *(?:content)\\])")
                .replace("content", content);
    }

    /**
     * Repeats the content for one to four comma-separated items without brackets, and each repeat
     * copies the capturing groups in the content.
     */
    private static String listWithoutBrackets(String content, boolean grouping) {
        return ((grouping)
                ? "("
                : "(?:")
                .concat("(?:content?)"
                        + "|(?:content), *(?:content)"
                        + "|(?:content), *(?:content), *(?:content)"
                        + "|(?:content), *(?:content), *(?:content), *(?:content))")
                .replace("content", content);
    }

    /**
     * Matches one optional value or a bracketed comma list of any length with optional spaces
     * after commas, for example "7", "[1, 2,3]" or "[]".
     */
    private static String listInf(String content, boolean grouping) {
        if (grouping) {
            return "(content?|\\[(?:(?:content, *)*content)?\\])"
                    .replace("content", content);
        }
        else {
            return "(?:content?|\\[(?:(?:content, *)*content)?\\])"
                    .replace("content", content);
        }
    }

}
