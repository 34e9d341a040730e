/*
 * Stateless static helpers for strings: null and blank checks, padding, truncation, joining
 * collections, case conversion, prefix and suffix removal, Base64 and hex encoding, and
 * per-character replacement. Every replacement helper runs through one private routine that looks
 * each char up in a table: an external flattening table, an external CP1250 table, or this class's
 * own map from Czech keyboard number-row letters to digits. The only shared state is the lookup
 * maps, filled once in static initializers and only read afterwards, so no call order is required.
 * Many helpers build on the length and blank predicates, and the three truncation variants all
 * delegate to limitChars with fixed trim and ellipsis arguments.
 */
package cz.sollania.portaro.commons.util;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.validation.nullablenotempty.NullableNotEmpty;

import jakarta.validation.constraints.NotEmpty;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.util.HtmlUtils;

public class StringUtil {
    /**
     * Used by both stringToBase64 and base64ToString, so text encoded by one decodes back
     * unchanged with the other.
     */
    private static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    // Characters of the Czech keyboard's number row mapped to the digits on the same keys
    private static final Map<Character, Character> DIACRITIC_TO_NUMBER_MAP = new HashMap<>();
    static {
        DIACRITIC_TO_NUMBER_MAP.put('+', '1');
        DIACRITIC_TO_NUMBER_MAP.put('ě', '2'); DIACRITIC_TO_NUMBER_MAP.put('Ě', '2');
        DIACRITIC_TO_NUMBER_MAP.put('š', '3'); DIACRITIC_TO_NUMBER_MAP.put('Š', '3');
        DIACRITIC_TO_NUMBER_MAP.put('č', '4'); DIACRITIC_TO_NUMBER_MAP.put('Č', '4');
        DIACRITIC_TO_NUMBER_MAP.put('ř', '5'); DIACRITIC_TO_NUMBER_MAP.put('Ř', '5');
        DIACRITIC_TO_NUMBER_MAP.put('ž', '6'); DIACRITIC_TO_NUMBER_MAP.put('Ž', '6');
        DIACRITIC_TO_NUMBER_MAP.put('ý', '7'); DIACRITIC_TO_NUMBER_MAP.put('Ý', '7');
        DIACRITIC_TO_NUMBER_MAP.put('á', '8'); DIACRITIC_TO_NUMBER_MAP.put('Á', '8');
        DIACRITIC_TO_NUMBER_MAP.put('í', '9'); DIACRITIC_TO_NUMBER_MAP.put('Í', '9');
        DIACRITIC_TO_NUMBER_MAP.put('é', '0'); DIACRITIC_TO_NUMBER_MAP.put('É', '0');
    }

    /**
     * Built from the entries of FlattingMap.MAP and keyed by the plain char. Each value lists the
     * plain char first, then every accented char that the flattening table maps to it.
     */
    private static final Map<Character, List<String>> FLAT_TO_ALL_DIACRITIC_MAP;
    static {
        FLAT_TO_ALL_DIACRITIC_MAP = new HashMap<>();
        Iterator<Map.Entry<Character, Character>> iterator = FlattingMap.MAP.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Character, Character> diacriticAndFlatPair = iterator.next();
            Character dia = diacriticAndFlatPair.getKey();
            Character flat = diacriticAndFlatPair.getValue();
            // The first time a plain char is seen, its list is seeded with that char itself. If
            // the table maps 'á' and 'ä' to 'a', the list becomes ["a", "á", "ä"], with the
            // accented forms in the table's entry iteration order.
            if (!FLAT_TO_ALL_DIACRITIC_MAP.containsKey(flat)) {
                ArrayList<String> allDiaAlternatives = new ArrayList<>();
                allDiaAlternatives.add(String.valueOf(flat));
                FLAT_TO_ALL_DIACRITIC_MAP.put(flat, allDiaAlternatives);
            }
            FLAT_TO_ALL_DIACRITIC_MAP.get(flat).add(String.valueOf(dia));

        }

    }

    /**
     * Returns the first candidate that still has content after trim(), unchanged and not trimmed,
     * or null when there is none. For (null, "  ", " x ") it returns " x ".
     */
    public static String firstNotBlank(String... candidates) {
        return Arrays.stream(candidates)
                .filter(StringUtil::hasTrimmedLength)
                .findFirst().orElse(null);
    }

    /**
     * Unlike firstNotBlank, a whitespace-only candidate such as "  " counts as a hit here, because
     * only null and "" are skipped.
     */
    public static String firstNotEmpty(String... candidates) {
        return Arrays.stream(candidates)
                .filter(StringUtil::hasLength)
                .findFirst().orElse(null);
    }

    /**
     * Replaces each char found in FlattingMap.MAP and keeps every other char. The input must not
     * be null, because replaceCharsByMap reads its length.
     */
    public static String flatString(String input) {
        return replaceCharsByMap(input, FlattingMap.MAP);
    }

    public static String replaceNonAsciiCharsToCp1250(String input) {
        return replaceCharsByMap(input, NonAsciiToCp1250Map.MAP);
    }

    /**
     * Null and blank input is returned as is before the lookup runs. Any other input has each
     * mapped char replaced, so "ěšč" becomes "234" and "+ab" becomes "1ab".
     */
    public static String diacriticsToDigits(String input) {
        if (StringUtil.isNullOrBlank(input)) {
            return input;
        }

        return replaceCharsByMap(input, DIACRITIC_TO_NUMBER_MAP);
    }

    /**
     * Works char by char over UTF-16 code units, so the output always has the same length as the
     * input. The output buffer is presized to that length.
     */
    private static String replaceCharsByMap(String input, Map<Character, Character> flattingMap) {
        StringBuilder out = new StringBuilder(input.length());
        char[] inputChars = input.toCharArray();
        for (char curr : inputChars) {
            Character replacement = flattingMap.get(curr);
            // A missing entry or a mapping to '\0' both keep the original char, so a table can use
            // '\0' to mean "leave unchanged".
            if (replacement == null || replacement == '\0') {
                out.append(curr);
            } else {
                out.append(replacement);
            }
        }
        return out.toString();
    }

    /**
     * Joins every element but the last with ", " and adds the last one after lastDelimiter.
     * ["a","b","c"] with " and " gives "a, b and c", and a single element gives just its
     * toString(). Spring's Assert throws IllegalArgumentException for a null or empty list.
     */
    @NonNull
    public static String listToHumanReadableString(@NotEmpty List<?> objects, @NonNull String lastDelimiter) {
        Assert.notEmpty(objects, "Cannot generate human readable string with empty input list");
        Object last = objects.getLast();
        if (objects.size() == 1) {
            return last.toString();
        } else {
            String withoutLast = objects.subList(0, objects.size() - 1).stream()
                    .map(Object::toString)
                    .collect(Collectors.joining(", "));
            return String.join(lastDelimiter, withoutLast, last.toString());
        }
    }

    /**
     * Appends each element's toString, with null elements written as "null".
     */
    public static String listToString(Collection<?> list, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (Object objectFromList : list) {
            // The delimiter is added only when the buffer already holds text. If the first
            // elements print as "", no delimiter comes before the next one: ["", "b"] with ","
            // gives "b".
            if (sb.length() != 0) {
                sb.append(delimiter);
            }
            sb.append(objectFromList);
        }
        return sb.toString();
    }

    /**
     * Joins the getId() values of the elements and skips null elements. As in listToString, a
     * delimiter is written only after something has already been appended.
     */
    public static String listToStringOfIds(Collection<? extends Identified<?>> list, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (Identified<?> objectFromList : list) {
            if (objectFromList != null) {
                if (sb.length() != 0) {
                    sb.append(delimiter);
                }
                sb.append(objectFromList.getId());
            }
        }
        return sb.toString();
    }

    /**
     * Drops null elements and elements whose toString is "", then joins the rest with operator.
     * ["a", null, "b"] with " OR ", "(", ")" gives "(a OR b)", a single survivor gives "a", and
     * none gives "".
     */
    public static <E> String listToQueryString(Collection<E> list,
                                               String operator,
                                               String multipleItemsPrefix,
                                               String multipleItemsSuffix) {
        List<String> parts = list.stream()
                .filter(Objects::nonNull)
                .map(Object::toString)
                .filter(StringUtil::hasLength)
                .collect(Collectors.toList());

        String res = listToString(parts, operator);
        // The prefix and suffix are added only when two or more parts were joined, so a lone term
        // is never wrapped.
        if (parts.size() > 1) {
            res = multipleItemsPrefix + res + multipleItemsSuffix;
        }
        return res;
    }

    public static String rtrimOrLetNull(@Nullable String original) {
        if (original == null) {
            return null;
        }

        return rtrim(original);
    }

    /**
     * The regex \s+$ strips only trailing ASCII whitespace (space, tab, newline, CR, form feed,
     * vertical tab), so "ab \t\n" becomes "ab" and leading whitespace stays.
     */
    public static String rtrim(@NonNull String original) {
        return original.replaceAll("\\s+$", "");
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Uses trim(), which removes only chars up to U+0020. A string made of other Unicode spaces
     * therefore counts as not blank here, while String.isBlank, used by the require methods,
     * treats it as blank.
     */
    public static boolean isNullOrBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * allMatch over zero arguments returns true, so a call with no strings yields true, and
     * hasAnyLength then yields false.
     */
    public static boolean haveAllLength(String... strings) {
        return Arrays.stream(strings).allMatch(StringUtil::hasLength);
    }

    public static boolean hasAnyLength(String... strings) {
        return Arrays.stream(strings).anyMatch(StringUtil::hasLength);
    }

    public static boolean hasLength(String s) {
        return !isNullOrEmpty(s);
    }

    public static boolean hasTrimmedLength(String s) {
        return s != null && !s.trim().isEmpty();
    }

    @NonNull
    public static String assertHasTrimmedLength(String s) {
        return assertHasTrimmedLength(s, () -> "Given string is empty, null or blank (" + s + ")");
    }

    @NonNull
    public static String assertHasTrimmedLength(String s, Supplier<String> message) {
        if (hasTrimmedLength(s)) {
            return s;
        } else {
            throw new IllegalArgumentException(message.get());
        }
    }

    /**
     * The negation of haveAllLength, so a single null or "" makes it true, and a call with no
     * arguments gives false.
     */
    public static boolean isAnyNullOrEmpty(String... strings) {
        return !haveAllLength(strings);
    }

    /** Kontroluje jestli je retezec slozen zcela z {Unicode} pismen (vcetne diakritiky) a cislic. */
    public static boolean isLettersAndDigitsOnly(String s) {
        // Scans from the last char back to the first, and an empty string returns true. Only
        // lowercase, uppercase and titlecase letters and decimal digits pass, so OTHER_LETTER and
        // MODIFIER_LETTER chars, spaces and surrogate halves of supplementary chars make it false.
        int i = s.length();
        while (--i >= 0) {
            int type = Character.getType(s.charAt(i));
            if (type != Character.LOWERCASE_LETTER && type != Character.UPPERCASE_LETTER && type != Character.TITLECASE_LETTER && type != Character.DECIMAL_DIGIT_NUMBER) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty string returns true. Any Unicode decimal digit passes, not only 0–9.
     */
    public static boolean isDigitsOnly(String s) {
        int i = s.length();
        while (--i >= 0) {
            int type = Character.getType(s.charAt(i));
            if (type != Character.DECIMAL_DIGIT_NUMBER) {
                return false;
            }
        }
        return true;
    }

    public static String prependToSize(@NonNull String s, char charToPrepend, int requiredSize) {
        return fillToSize(s, charToPrepend, requiredSize, true);
    }

    public static String appendToSize(@NonNull String s, char charToAppend, int requiredSize) {
        return fillToSize(s, charToAppend, requiredSize, false);
    }

    /**
     * Adds copies of the fill char on the chosen side until the length reaches requiredSize.
     * prependToSize("42", '0', 5) gives "00042", while a string already at or over the size is
     * returned untouched and never truncated.
     */
    public static String fillToSize(@NonNull String s, char charToAppend, int requiredSize, boolean fillToLeftSide) {
        if (s.length() >= requiredSize) {
            return s;
        }

        int numOfCharsToAppend = requiredSize - s.length();
        String appendix = String.valueOf(charToAppend).repeat(numOfCharsToAppend);
        return fillToLeftSide ? appendix + s : s + appendix;
    }

    /**
     * Null gives a new empty mutable list. Otherwise the result has one string per UTF-16 char, so
     * "ab" becomes ["a", "b"].
     */
    @NonNull
    public static List<String> createListOfSingleLetters(String input) {
        if (input == null) {
            return new ArrayList<>();
        }

        char[] chars = input.toCharArray();
        List<String> list = new ArrayList<>(chars.length);
        for (char c : chars) {
            list.add(String.valueOf(c));
        }
        return list;
    }

    /**
     * Null passes through, but a blank string throws IllegalStateException. Blankness is checked
     * with String.isBlank, which counts Unicode whitespace.
     */
    public static @Nullable @NullableNotBlank String requireNullableNotBlank(@Nullable String input) {
        if (input == null) {
            return null;
        } else if (input.isBlank()) {
            throw new IllegalStateException("Given string cannot be blank");
        } else {
            return input;
        }
    }

    /**
     * Null is reported with NullPointerException and blank with IllegalStateException, so callers
     * can tell the two failures apart by type.
     */
    @NonNull
    public static String requireNotBlank(@Nullable String input) {
        if (input == null) {
            throw new NullPointerException("Given string cannot be null");
        } else if (input.isBlank()) {
            throw new IllegalStateException("Given string cannot be blank");
        } else {
            return input;
        }
    }

    @NonNull
    public static String requireNotBlank(@Nullable String input, String message) {
        if (input == null) {
            throw new NullPointerException(message);
        } else if (input.isBlank()) {
            throw new IllegalStateException(message);
        } else {
            return input;
        }
    }

    @NonNull
    public static String notNullString(String input) {
        return input == null ? "" : input;
    }

    /**
     * Returns the trimmed value, or null when it is null or trims to empty. notBlankString below
     * applies the same test but returns the input untrimmed.
     */
    public static @NullableNotBlank String notBlankTrimmedString(String input) {
        return hasTrimmedLength(input) ? input.trim() : null;
    }

    public static String notBlankString(String input) {
        return hasTrimmedLength(input) ? input : null;
    }

    public static @Nullable @NullableNotEmpty String notEmptyString(String input) {
        return isNullOrEmpty(input) ? null : input;
    }

    /**
     * Takes the first char as it is, puts "_" before every ASCII capital in the rest, then
     * lowercases the whole result in the default locale. "myFieldName" gives "my_field_name",
     * "MyField" gives "my_field", and "getURL" gives "get_u_r_l". An empty string fails at
     * substring(1).
     */
    @NonNull
    public static String toUndercore(@NonNull String camelCasedString) {
        String s = camelCasedString.substring(1);
        Pattern p = Pattern.compile("([A-Z])");
        Matcher m = p.matcher(s);
        String result = m.replaceAll("_$1");
        return (camelCasedString.charAt(0) + result).toLowerCase();
    }

    /**
     * Lowercases everything, then uppercases the first char, so "hELLO" becomes "Hello". Null and
     * "" are returned as they are.
     */
    public static String toFirstLetterUpperred(String input) {
        if (hasLength(input)) {
            input = input.toLowerCase();
            char firstChar = Character.toUpperCase(input.charAt(0));
            input = firstChar + input.substring(1);
        }
        return input;
    }

    /**
     * Spring's capitalize changes only the first char, so "hELLO" becomes "HELLO", unlike
     * toFirstLetterUpperred.
     */
    public static String capitalize(String input) {
        if (hasLength(input)) {
            input = StringUtils.capitalize(input);
        }
        return input;
    }

    public static String trimOrLetNull(String s) {
        if (s == null) {
            return null;
        }

        return s.trim();
    }

    /**
     * Removes one pair of given brackets only when they sit at both ends. "(ab)" gives "ab" and
     * "()" gives "", while "(ab" and anything shorter than 2 chars come back unchanged.
     */
    public static String removeEnclosingBracketsOrLetAsIs(String input, char leftBracket, char rightBracket) {
        if (input == null || input.length() < 2) {
            return input;
        }

        boolean startsWithBracket = input.charAt(0) == leftBracket;
        boolean endsWithBracket = input.charAt(input.length() - 1) == rightBracket;
        if (startsWithBracket && endsWithBracket) {
            return input.substring(1, input.length() - 1);
        } else {
            return input;
        }
    }

    /**
     * Same check as the lenient variant, but input that is null, shorter than 2 chars, or not
     * enclosed throws IllegalStateException instead of being returned.
     */
    public static String removeEnclosingBracketsStrict(String input, char leftBracket, char rightBracket) {
        if (input == null || input.length() < 2) {
            throw new IllegalStateException("Given string does not have brackets, it is too short");
        }

        boolean startsWithBracket = input.charAt(0) == leftBracket;
        boolean endsWithBracket = input.charAt(input.length() - 1) == rightBracket;
        if (startsWithBracket && endsWithBracket) {
            return input.substring(1, input.length() - 1);
        } else {
            throw new IllegalStateException("Given string must be enclosed in " + leftBracket + " and " + rightBracket + ", but given input is " + input);
        }
    }

    /**
     * Keeps the last maxChars chars, so ("abcdef", 3) gives "def". Input no longer than maxChars
     * is returned whole.
     */
    public static String limitCharsLeftTrim(@NonNull String input, int maxChars) {
        if (input.length() <= maxChars) {
            return input;
        }

        return input.substring(input.length() - maxChars);
    }

    public static @Nullable String limitCharsWithoutTrimWithoutEllipsis(@Nullable String input,
                                                                        int maxChars,
                                                                        boolean canBreakOnWord) {

        return limitChars(input, maxChars, canBreakOnWord, false, "");
    }

    public static @Nullable String limitCharsAndTrimWithoutEllipsis(@Nullable String input,
                                                                    int maxChars,
                                                                    boolean canBreakOnWord) {

        return limitChars(input, maxChars, canBreakOnWord, true, "");
    }

    public static @Nullable String limitCharsAndTrimWithEllipsis(@Nullable String input,
                                                                 int maxChars,
                                                                 boolean canBreakOnWord) {

        return limitChars(input, maxChars, canBreakOnWord, true, "...");
    }

    /**
     * trimValue is applied only when the input already fits. A cut result always ends on a
     * non-space char, and its leading spaces are kept. With ellipsis "...", "Hello big world" and
     * maxChars 10 give "Hello..." if words must stay whole, and "Hello b..." if they may break.
     */
    public static @Nullable String limitChars(@Nullable String input,
                                              int maxChars,
                                              boolean canBreakOnWord,
                                              boolean trimValue,
                                              String ellipsis) {

        Assert.isTrue(maxChars > 0, "Max chars must be > 0");

        if (input == null) {
            return null;
        }

        // Input of at most maxChars fits and skips the cut.
        if (input.length() <= maxChars) {
            if (trimValue) {
                return input.trim();
            } else {
                return input;
            }
        }

        // The text before the ellipsis gets maxChars minus the ellipsis length, so the whole
        // result stays within maxChars. For the example that is 10 − 3 = 7.
        int maxCharsIncludingEllipsis = maxChars - ellipsis.length();

        boolean previousCharWasTrimmable = true;
        int i = input.length() - 1;
        for (; i >= 0; i--) {
            boolean currentlyInSpace = input.charAt(i) == ' ';
            // Scans backwards for the last index i below that limit whose char is not a space and
            // whose next char ended a word. In "Hello big world" index 8 ('g', followed by a
            // space) is too far, so index 4 ('o') is chosen and "Hello" is kept.
            if (!currentlyInSpace && previousCharWasTrimmable && i < maxCharsIncludingEllipsis) {
                int endIndexExcl = i + 1;
                return input.substring(0, endIndexExcl) + ellipsis;
            } else {
                // When breaking mid-word is allowed, every char counts as a possible end.
                // Otherwise only a space does, so the next char to the left may end the cut only
                // if it sits just before a space.
                previousCharWasTrimmable = canBreakOnWord || currentlyInSpace;
            }
        }

        // When nothing qualifies and word breaks are already allowed, "" is returned. This happens
        // when the first limit chars are all spaces or the ellipsis leaves no room. A single long
        // word such as "Supercalifragilistic" retries with breaks allowed and is cut mid-word
        // instead.
        if (canBreakOnWord) {
            return "";
        } else {
            return limitChars(input, maxChars, true, trimValue, ellipsis);
        }
    }

    /**
     * Strips one leading U+FEFF byte-order mark if present. The string must be non-empty, because
     * charAt(0) is read first.
     */
    public static String removeUTF8BOM(String s) {
        int intValue = s.charAt(0);
        if (intValue == 0xFEFF) {
            return s.substring(1);
        } else {
            return s;
        }
    }

    /**
     * Takes the first letter of each of the first chars space-separated words, then, if still
     * short, adds letters from the last word it used. The result is flattened and uppercased:
     * "Central Library" with 4 gives "CLIB", "Portaro" with 3 gives "POR".
     */
    public static String createShortcut(@NonNull @NotEmpty String input, int chars) {
        Assert.hasLength(input, "Input for shortcut cannot be empty string");

        String[] split = input.split(" ");
        StringBuilder res = new StringBuilder();
        String currentWord = "";

        for (int i = 0; i < Math.min(split.length, chars); i++) {
            currentWord = split[i];
            res.append(currentWord.charAt(0));
        }

        // The end index chars − res.length() + 1 counts the first letter already taken. For
        // "Library" with "CL" built and 4 wanted, the end is 3, so "ib" is appended.
        if (res.length() < chars && currentWord.length() > 1) {
            res.append(currentWord, 1, Math.min(chars - res.length() + 1, currentWord.length()));
        }

        return flatString(res.toString()).toUpperCase();
    }

    /**
     * Replaces every char that is neither a letter nor a digit with the replacement, keeping the
     * length. "a b-č" with '_' gives "a_b_č", because accented letters count as letters.
     */
    public static String createIdFromString(String input, char replacement) {
        StringBuilder out = new StringBuilder(input.length());
        char[] inputChars = input.toCharArray();
        for (char inputChar : inputChars) {
            char curr = inputChar;
            if (Character.isLetter(curr) || Character.isDigit(curr)) {
                out.append(curr);
            } else {
                out.append(replacement);
            }
        }
        return out.toString();
    }

    /**
     * Increments like spreadsheet column names, with the case taken from the last char: "a" gives
     * "b", "az" gives "ba", "z" gives "aa", "zz" gives "aaa". A trailing 'z' or 'Z' resets to the
     * first letter and carries into the prefix by recursion.
     */
    public static String increment(String s) {
        int length = s.length();
        char c = s.charAt(length - 1);
        char firstChar = Character.isLowerCase(c) ? 'a' : 'A';
        char lastChar = Character.isLowerCase(c) ? 'z' : 'Z';
        if (c == lastChar) {
            return length > 1 ? (increment(s.substring(0, length - 1)) + firstChar) : "" + firstChar + firstChar;
        } else {
            return s.substring(0, length - 1) + ++c;
        }
    }

    /**
     * Throws a RuntimeException with "Access denied" when the text contains "<script" or
     * "</script" in lowercase. It also throws when "{{" and "}}" both appear anywhere, in any
     * order. Null input passes.
     */
    public static void throwIfXss(String input) {
        if (input != null) {
            if (input.contains("<script")) {
                throw new RuntimeException("Access denied");
            }
            if (input.contains("</script")) {
                throw new RuntimeException("Access denied");
            }
            if (input.contains("{{") && input.contains("}}")) {
                throw new RuntimeException("Access denied");
            }
        }
    }

    /**
     * Only substrings shaped like tags, meaning "<", an optional "/", a word char and everything
     * up to ">", are HTML-escaped, while the text between them stays as it is. "a <b>x</b>" gives
     * "a &lt;b&gt;x&lt;/b&gt;", while "a < b" is left alone.
     */
    public static String escapeHtmlTags(String input) {
        String regex = "</?\\w+\\s*[^>]*>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);

        StringBuilder escapedBuilder = new StringBuilder();
        while (matcher.find()) {
            String tag = matcher.group();
            String escapedTag = HtmlUtils.htmlEscape(tag);
            // quoteReplacement is needed because appendReplacement would otherwise read "$" or "\"
            // in the escaped tag as group references.
            matcher.appendReplacement(escapedBuilder, Matcher.quoteReplacement(escapedTag));
        }
        matcher.appendTail(escapedBuilder);

        return escapedBuilder.toString();
    }

    /**
     * Null and blank count as equal to each other but to nothing else. Otherwise each whitespace
     * run becomes one space and the ends are trimmed, so "a  b\t c " equals "a b c".
     */
    public static boolean equalsTrimmingAndShorteningWhitespaces(String s1, String s2, boolean caseSensitive) {
        s1 = notBlankString(s1);
        s2 = notBlankString(s2);
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 == null || s2 == null) {
            return false;
        } else {
            s1 = s1.replace("\r", " ");
            s1 = s1.replaceAll("\\s+", " ");
            s1 = s1.trim();
            s2 = s2.replace("\n", " ");
            s2 = s2.replaceAll("\\s+", " ");
            s2 = s2.trim();
            if (caseSensitive) {
                return s1.equals(s2);
            } else {
                return s1.equalsIgnoreCase(s2);
            }
        }
    }

    /**
     * Same null and blank rule as above, but all whitespace is removed before comparing, so "a b
     * c" equals "abc".
     */
    public static boolean equalsIgnoringWhitespaces(String s1, String s2, boolean caseSensitive) {
        s1 = notBlankString(s1);
        s2 = notBlankString(s2);
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 == null || s2 == null) {
            return false;
        } else {
            s1 = s1.replaceAll("\\s", "");
            s1 = s1.trim();
            s2 = s2.replaceAll("\\s*", "");
            s2 = s2.trim();
            if (caseSensitive) {
                return s1.equals(s2);
            } else {
                return s1.equalsIgnoreCase(s2);
            }
        }
    }


    /**
     * Unlike the two methods above, two nulls compare as unequal here, and so does null against
     * anything.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return false;
        } else {
            return s1.equalsIgnoreCase(s2);
        }
    }

    /**
     * Items are filtered by length before they are trimmed. A whitespace-only item therefore
     * survives and joins as an empty segment: ("a", " ", "b") with "," gives "a,,b".
     */
    public static String joinSkippingBlanksAndNulls(@NonNull String delimiter, Object... items) {
        return Arrays.stream(items)
                .filter(Objects::nonNull)
                .map(Object::toString)
                .filter(StringUtil::hasLength)
                .map(String::trim)
                .collect(Collectors.joining(delimiter));
    }

    /**
     * Trims each item before the emptiness test, so blank items are skipped entirely. The prefix
     * and suffix wrap the result only when two or more items were written: ("a", null, "b") with "
     * OR ", "(", ")" gives "(a OR b)".
     */
    public static String joinSkippingBlanksAndNullsPrefSuf(@NonNull String delimiter,
                                                           @NonNull String prefix,
                                                           @NonNull String suffix,
                                                           Object... items) {

        StringBuilder sb = new StringBuilder();

        int itemsWritten = 0;
        for (Object item : items) {
            if (item != null) {
                String itemString = item.toString().trim();
                if (!StringUtil.hasLength(itemString)) {
                    continue;
                }

                itemsWritten++;
                if (itemsWritten > 1) {
                    sb.append(delimiter);
                }
                sb.append(itemString);
            }
        }

        if (itemsWritten > 1) {
            sb.insert(0, prefix);
            sb.append(suffix);
        }
        return sb.toString();
    }

    public static String bytesToBase64(byte[] notBasedBytes) {
        return Base64.getEncoder().encodeToString(notBasedBytes);
    }

    public static String stringToBase64(String input) {
        return bytesToBase64(input.getBytes(UTF8_CHARSET));
    }

    public static byte[] base64ToBytes(String based) {
        return Base64.getDecoder().decode(based);
    }

    public static String base64ToString(String based) {
        return new String(base64ToBytes(based), UTF8_CHARSET);
    }

    /**
     * Writes two uppercase hex digits per byte, and Formatter treats a negative byte as unsigned,
     * so (byte) -1 gives "FF".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static @Nullable String addPrefixIfNotBlankOrNull(@Nullable Object val, @NonNull String prefix) {
        return addPrefixSuffixIfNotBlankOrNull(val, prefix, "");
    }

    /**
     * Tests String.valueOf(val) for blankness, but concatenates val itself without trimming. (5,
     * "#", "") gives "#5", while null or " " gives null.
     */
    public static @Nullable String addPrefixSuffixIfNotBlankOrNull(@Nullable Object val,
                                                                   @NonNull String prefix,
                                                                   @NonNull String suffix) {

        if (val == null || isNullOrBlank(String.valueOf(val))) {
            return null;
        }

        return prefix + val + suffix;
    }

    public static Optional<String> removePrefixOpt(@NonNull String stringWithPrefix, @NonNull String prefix) {
        if (stringWithPrefix.startsWith(prefix)) {
            return Optional.of(stringWithPrefix.substring(prefix.length()));
        } else {
            return Optional.empty();
        }
    }

    public static String removePrefix(@NonNull String stringWithPrefix, @NonNull String prefix) {
        return removePrefixOpt(stringWithPrefix, prefix).orElseThrow(
                () -> new IllegalStateException("String '%s' must start with '%s'".formatted(stringWithPrefix, prefix)));
    }

    /**
     * Matches case-insensitively, then cuts prefix.length() chars from the original string, so
     * ("ISBN123", "isbn") gives "123".
     */
    public static Optional<String> removePrefixOptIgnoreCase(@NonNull String stringWithPrefix, @NonNull String prefix) {
        if (stringWithPrefix.toLowerCase().startsWith(prefix.toLowerCase())) {
            return Optional.of(stringWithPrefix.substring(prefix.length()));
        } else {
            return Optional.empty();
        }
    }

    public static Optional<String> removeSuffixOpt(@NonNull String stringWithSuffix, @NonNull String suffix) {
        if (stringWithSuffix.endsWith(suffix)) {
            return Optional.of(stringWithSuffix.substring(0, stringWithSuffix.length() - suffix.length()));
        } else {
            return Optional.empty();
        }
    }

    public static String removeSuffix(@NonNull String stringWithSuffix, @NonNull String suffix) {
        return removeSuffixOpt(stringWithSuffix, suffix).orElseThrow(
                () -> new IllegalStateException("String '%s' must end with '%s'".formatted(stringWithSuffix, suffix)));
    }

    /**
     * Removes every space, newline, CR and tab anywhere, inside tags and text alike, so "<a b='1'>
     * x </a>" becomes "<ab='1'>x</a>".
     */
    public static String trimXml(String xml) {
        return xml.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", "");
    }

    public static boolean isValidEmailAddress(String email) {
        if (isNullOrBlank(email)) {
            return false;
        }

        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Blank input is false. Character.isDigit also accepts non-ASCII decimal digits, so the check
     * is not limited to 0–9.
     */
    public static boolean hasCharsAndAllDigits(@NonNull String s) {
        if (s.isBlank()) {
            return false;
        }

        for (char c : s.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Collects the digits before the first non-digit. "123abc" gives "123", "42" gives "42", "abc"
     * gives empty, and "" throws IllegalArgumentException.
     */
    public static Optional<String> findPrefixDigits(@NonNull String s) {
        if (s.isEmpty()) {
            throw new IllegalArgumentException("Given string is empty, cannot find number at prefix");
        }

        StringBuilder result = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (Character.isDigit(c)) {
                result.append(c);
            } else {
                if (result.isEmpty()) {
                    return Optional.empty();
                } else {
                    break;
                }
            }
        }

        return Optional.of(result.toString());
    }

    /**
     * Integer.parseInt throws NumberFormatException when the leading digits exceed the int range,
     * for example "99999999999x".
     */
    public static Optional<Integer> findNumberAtStart(@NonNull String s) {
        return findPrefixDigits(s).map(Integer::parseInt);
    }

    /**
     * Appends tail only when it is missing, so ("a/", "/") stays "a/" and ("a", "/") becomes "a/".
     */
    public static String ensureEndsWith(String string, String tail) {
        if (string.endsWith(tail)) {
            return string;
        }

        return string + tail;
    }

}
