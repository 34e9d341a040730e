/*
 * Static helpers for checking, padding, cutting, splitting, joining, comparing and converting
 * strings, with no instance state. The static initializer fills two lookup tables once at class
 * load, and no method shown writes to them afterwards. replaceCharsByMap does all per-character
 * substitution: flatString, replaceNonAsciiCharsToCp1250 and diacriticsToDigits each pass it a
 * different map, and createShortcut goes through flatString. Many other methods reuse the same
 * small predicates, such as hasLength, hasTrimmedLength and isNullOrBlank, so changing those
 * predicates changes null and blank handling across the class.
 */
package cz.sollania.portaro.commons.util;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.validation.constraints.NotEmpty;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class StringUtil {

    private static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    /**
     * Maps each listed accented letter, in both lower and upper case, to one digit, and also maps
     * '+' to '1'; diacriticsToDigits uses it, so characters without an entry pass through
     * unchanged.
     */
    private static final Map<Character, Character> DIACRITIC_TO_NUMBER_MAP = new HashMap<>();

    /**
     * Inverse of FlattingMap.MAP: each flat character maps to a list that starts with the flat
     * character itself, followed by every accented character that flattens to it.
     */
    private static final Map<Character, List<String>> FLAT_TO_ALL_DIACRITIC_MAP;

    static {
        DIACRITIC_TO_NUMBER_MAP.put('+', '1');
        DIACRITIC_TO_NUMBER_MAP.put('ě', '2');
        DIACRITIC_TO_NUMBER_MAP.put('Ě', '2');

        DIACRITIC_TO_NUMBER_MAP.put('š', '3');
        DIACRITIC_TO_NUMBER_MAP.put('Š', '3');

        DIACRITIC_TO_NUMBER_MAP.put('č', '4');
        DIACRITIC_TO_NUMBER_MAP.put('Č', '4');

        DIACRITIC_TO_NUMBER_MAP.put('ř', '5');
        DIACRITIC_TO_NUMBER_MAP.put('Ř', '5');

        DIACRITIC_TO_NUMBER_MAP.put('ž', '6');
        DIACRITIC_TO_NUMBER_MAP.put('Ž', '6');

        DIACRITIC_TO_NUMBER_MAP.put('ý', '7');
        DIACRITIC_TO_NUMBER_MAP.put('Ý', '7');

        DIACRITIC_TO_NUMBER_MAP.put('á', '8');
        DIACRITIC_TO_NUMBER_MAP.put('Á', '8');

        DIACRITIC_TO_NUMBER_MAP.put('í', '9');
        DIACRITIC_TO_NUMBER_MAP.put('Í', '9');

        DIACRITIC_TO_NUMBER_MAP.put('é', '0');
        DIACRITIC_TO_NUMBER_MAP.put('É', '0');

        FLAT_TO_ALL_DIACRITIC_MAP = new HashMap<>();
        for (var diacriticAndFlatPair : FlattingMap.MAP.entrySet()) {
            final Character dia = diacriticAndFlatPair.getKey();
            final Character flat = diacriticAndFlatPair.getValue();
            // The list is created with the flat character first, when that flat value is seen for
            // the first time, so the plain form always leads its variants.
            if (!FLAT_TO_ALL_DIACRITIC_MAP.containsKey(flat)) {
                ArrayList<String> allDiaAlternatives = new ArrayList<>();
                allDiaAlternatives.add(String.valueOf(flat));
                FLAT_TO_ALL_DIACRITIC_MAP.put(flat, allDiaAlternatives);
            }
            // Several accented keys can share one flat value, so each one is appended to the list
            // already stored for that value rather than replacing it.
            FLAT_TO_ALL_DIACRITIC_MAP.get(flat).add(String.valueOf(dia));
        }
    }

    /**
     * Checks candidates and returns first one which is not null, not empty and not blank.
     * If all of them are blank, returns null
     */
    @Nullable
    public static String firstNotBlank(String... candidates) {
        // With no candidates, or only null, empty or whitespace-only ones, the stream finds
        // nothing and the result is null.
        return Arrays.stream(candidates)
                .filter(StringUtil::hasTrimmedLength)
                .findFirst()
                .orElse(null);
    }

    /**
     * Checks candidates and returns first one which is not null and not empty.
     * If all of them are null or empty, returns null
     */
    public static String firstNotEmpty(String... candidates) {
        return Arrays.stream(candidates)
                .filter(StringUtil::hasLength)
                .findFirst()
                .orElse(null);
    }

    /**
     * Input must not be null, because replaceCharsByMap reads its length before doing anything
     * else.
     */
    public static String flatString(String input) {
        return replaceCharsByMap(input, FlattingMap.MAP);
    }

    public static String replaceNonAsciiCharsToCp1250(String input) {
        return replaceCharsByMap(input, NonAsciiToCp1250Map.MAP);
    }

    /**
     * Returns all diacritic verions of character given in parameter, including original character
     *
     * @return if length of input is > 1 or input doesn't exist in the map, the result will be the same input.
     */
    public static List<String> getAllDiacriticVariantsOrInput(String input) {
        // A null or whitespace-only input gives an empty list, not a list holding the input.
        if (isNullOrBlank(input)) {
            return List.of();
        }
        if (input.length() > 1) {
            return List.of(input);
        }
        // Returns the list stored in the map itself, so every caller shares that same ArrayList
        // instance.
        var allDiacritics = FLAT_TO_ALL_DIACRITIC_MAP.get(input.charAt(0));
        if (ListUtil.isNullOrEmpty(allDiacritics)) {
            return List.of(input);
        }
        return allDiacritics;
    }

    /**
     * Null and blank input is returned as it is, because replaceCharsByMap would fail on null.
     */
    public static String diacriticsToDigits(String input) {
        if (isNullOrBlank(input)) {
            return input;
        }
        return replaceCharsByMap(input, DIACRITIC_TO_NUMBER_MAP);
    }

    /**
     * Builds the result one UTF-16 char at a time, so the output has the same length as the input.
     * A map value of '\0' counts as having no replacement and keeps the original char.
     */
    private static String replaceCharsByMap(final String input, Map<Character, Character> map) {
        final StringBuilder out = new StringBuilder(input.length());

        final char[] inputChars = input.toCharArray();
        for (final char curr : inputChars) {
            final Character replacement = map.get(curr);

            if (replacement != null && replacement != '\0') {
                out.append(replacement);
            } else {
                out.append(curr);
            }
        }

        return out.toString();
    }

    @NonNull
    public static String listToHumanReadableString(@NotEmpty List<String> strings, @NonNull String lastAndDelimiter) {
        // Example: ["a","b","c"] with " and " joins "a" and "b" with ", " into "a, b", then adds "
        // and c" to give "a, b and c".
        Assert.notEmpty(strings, "Cannot generate human readable string with empty input list");
        var last = strings.get(strings.size() - 1);

        if (strings.size() == 1) {
            return last;
        }

        var withoutLast = strings.subList(0, strings.size() - 1);
        return String.join(lastAndDelimiter, String.join(", ", withoutLast), last);
    }

    /**
     * The delimiter goes only between items. A null element is written as the text "null", because
     * StringBuilder.append(Object) writes it that way.
     */
    public static String listToString(Collection<?> list, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (Object objectFromList : list) {
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(objectFromList);
        }
        return sb.toString();
    }

    public static String listToStringOfIds(Collection<? extends Identified<?>> list, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (Identified<?> objectFromList : list) {
            // Null elements are skipped completely, so they add neither an id nor a delimiter.
            if (objectFromList != null) {
                if (sb.length() > 0) {
                    sb.append(delimiter);
                }
                sb.append(objectFromList.getId());
            }
        }
        return sb.toString();
    }

    public static <E> String listToQueryString(Collection<E> list, String operator, String multipleItemsPrefix, String multipleItemsSuffix) {
        // Nulls and items whose toString() is empty are dropped before joining, so they never
        // leave empty slots between operators.
        List<String> parts = list.stream()
                .filter(Objects::nonNull)
                .map(Object::toString)
                .filter(StringUtil::hasLength)
                .collect(Collectors.toList());

        String res = listToString(parts, operator);

        // Only two or more parts are wrapped. Example: [1, null, 2] with " OR ", "(" and ")" gives
        // "(1 OR 2)", [1] gives "1", and an empty list gives "".
        if (parts.size() > 1) {
            res = multipleItemsPrefix + res + multipleItemsSuffix;
        }

        return res;
    }

    /**
     * Splits text into words and delimiters (space, parentheses); delimiters inside quotes
     * or square brackets do not split.
     */
    public static List<String> splitSeZachovanimUvozovek(String text) {
        char[] znaky = text.toCharArray();
        List<String> casti = new ArrayList<>();

        // Quote characters toggle the quoted state. '[' and ']' only set and clear the bracket
        // state, so nested brackets are not counted.
        boolean jsmeVUvozovkach = false;
        boolean jsmeVHranateZavorce = false;
        // Starts as true so that the first non-delimiter char also triggers a split. That split
        // adds an empty leading element, which the loop at the end removes.
        boolean bylDelimiter = true;
        boolean zmena = false;

        StringBuilder s = new StringBuilder();

        for (char znak : znaky) {
            if (znak == '"') {
                jsmeVUvozovkach = !jsmeVUvozovkach;
            } else if (znak == '[') {
                jsmeVHranateZavorce = true;
            } else if (znak == ']') {
                jsmeVHranateZavorce = false;
            }

            // Each unquoted space or parenthesis becomes its own element. Example: "a (b c)" gives
            // ["a"," ","(","b"," ","c",")"], while "\"x y\" z" gives ["\"x y\""," ","z"], with the
            // quotes kept.
            if (!jsmeVUvozovkach && !jsmeVHranateZavorce && (znak == ' ' || znak == '(' || znak == ')')) {
                zmena = true;
                bylDelimiter = true;
            } else {
                // A regular char starts a new element only when it follows a delimiter, so runs of
                // regular chars stay together.
                zmena = bylDelimiter;
                bylDelimiter = false;
            }


            if (zmena) {
                casti.add(s.toString());
                s = new StringBuilder();
            }

            s.append(znak);
        }

        casti.add(s.toString());

        // Walks backwards so that removing an element does not shift the indexes still to be
        // checked.
        for (int i = casti.size() - 1; i >= 0; i--) {
            String s1 = casti.get(i);
            if (s1.length() == 0) {
                casti.remove(i);
            }
        }
        return casti;
    }

    @Nullable
    public static String rtrimOrLetNull(@Nullable String original) {
        if (original == null) {
            return null;
        }
        return rtrim(original);
    }

    public static String rtrim(@NonNull String original) {
        // The regex \s matches ASCII whitespace, so other trailing Unicode space characters are
        // kept.
        return original.replaceAll("\\s+$", "");
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrBlank(String s) {
        // trim() removes chars up to U+0020, so a string made only of control chars counts as
        // blank. A Unicode space such as U+2003 does not count, unlike with String.isBlank() in
        // requireNotBlank.
        return s == null || s.trim().isEmpty();
    }

    public static boolean haveAllLength(String... strings) {
        // allMatch on zero arguments is true, so isAnyNullOrEmpty() called with no arguments
        // returns false.
        return Arrays.stream(strings).allMatch(StringUtil::hasLength);
    }

    public static boolean hasLength(String s) {
        return !isNullOrEmpty(s);
    }

    public static boolean hasTrimmedLength(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static String assertHasTrimmedLength(String s) {
        if (hasTrimmedLength(s)) {
            // The input is returned untrimmed. Only the check uses trimmed content.
            return s;
        } else {
            throw new IllegalArgumentException(String.format("Given string is empty, null or blank (%s)", s));
        }
    }

    public static boolean isAnyNullOrEmpty(String... strings) {
        return !haveAllLength(strings);
    }

    public static boolean isLettersAndDigitsOnly(String s) {
        // Scans from the last char down to the first. An empty string is true and a null string
        // throws NullPointerException. Letters of type OTHER_LETTER or MODIFIER_LETTER are
        // rejected, even though they are letters.
        int i = s.length();
        while (--i >= 0) {
            int type = Character.getType(s.charAt(i));
            if (type != Character.LOWERCASE_LETTER && type != Character.UPPERCASE_LETTER && type != Character.TITLECASE_LETTER && type != Character.DECIMAL_DIGIT_NUMBER) {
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

    public static String fillToSize(@NonNull String s, char charToAppend, int requiredSize, boolean fillToLeftSide) {
        // Input that is already long enough is returned as it is and never cut. Example:
        // prependToSize("7", '0', 3) gives "007", but a required size of 2 leaves "12345"
        // unchanged.
        if (s.length() >= requiredSize) {
            return s;
        }

        int numOfCharsToAppend = requiredSize - s.length();
        String appendix = String.valueOf(charToAppend).repeat(numOfCharsToAppend);
        return fillToLeftSide ? appendix + s : s + appendix;
    }

    /**
     * Create one string for each character.
     */
    @NonNull
    public static List<String> createListOfSingleLetters(String input) {
        if (input == null) {
            return new ArrayList<>();
        }

        // Works per UTF-16 char, so a character outside the BMP becomes two separate surrogate
        // entries.
        final char[] chars = input.toCharArray();
        final List<String> list = new ArrayList<>(chars.length);
        for (char c : chars) {
            list.add(String.valueOf(c));
        }
        return list;
    }

    @Nullable
    public static String requireNullableNotBlank(@Nullable String input) {
        if (input == null) {
            return null;
        }

        // Unlike requireNotBlank, null passes through. Only a present but whitespace-only value is
        // rejected, with IllegalStateException.
        if (input.isBlank()) {
            throw new IllegalStateException("Given string cannot be blank");
        }

        return input;
    }

    @NonNull
    public static String requireNotBlank(@Nullable String input) {
        if (input == null) {
            throw new NullPointerException("Given string cannot be null");
        }

        if (input.isBlank()) {
            throw new IllegalStateException("Given string cannot be blank");
        }

        return input;
    }

    @NonNull
    public static String requireNotBlank(@Nullable String input, String message) {
        if (input == null) {
            throw new NullPointerException(message);
        }

        if (input.isBlank()) {
            throw new IllegalStateException(message);
        }

        return input;
    }

    @NonNull
    public static String notNullString(String input) {
        return input == null ? "" : input;
    }

    public static String notBlankTrimmedString(String input) {
        // Whitespace-only input becomes null, and other input is trimmed. Example: "  x " gives
        // "x".
        return hasTrimmedLength(input) ? input.trim() : null;
    }

    public static String notBlankString(String input) {
        return hasTrimmedLength(input) ? input : null;
    }

    public static String notEmptyString(String input) {
        return isNullOrEmpty(input) ? null : input;
    }

    @NonNull
    public static String toUndercore(@NonNull String camelCasedString) {
        // The first char is never given a leading underscore. Each ASCII uppercase char after it
        // gets one, and then everything is lowercased. Example: "FooBar" gives "foo_bar" and
        // "myURL" gives "my_u_r_l". The input needs at least one char.
        String s = camelCasedString.substring(1);
        Pattern pattern = Pattern.compile("([A-Z])");
        Matcher m = pattern.matcher(s);
        String result = m.replaceAll("_$1");
        return (camelCasedString.charAt(0) + result).toLowerCase();
    }

    public static String toFirstLetterUpperred(String input) {
        if (hasLength(input)) {
            // Lowercases the whole string before raising the first char, so "hELLO" gives "Hello".
            // capitalize instead keeps the rest unchanged.
            input = input.toLowerCase();
            char firstChar = Character.toUpperCase(input.charAt(0));
            input = firstChar + input.substring(1);
        }
        return input;
    }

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

    public static String removeEnclosingBrackets(String input, char leftBracket, char rightBracket) {
        if (input == null || input.length() < 2) {
            return input;
        }

        // Only one outer pair is removed, and only when both ends match. Example: "((x))" gives
        // "(x)" and "()" gives "".
        if (input.charAt(0) != leftBracket || input.charAt(input.length() - 1) != rightBracket) {
            return input;
        }

        return input.substring(1, input.length() - 1);
    }

    /**
     * Limiting from left side. Keeps only the last maxChars characters.
     */
    public static String limitCharsLeftTrim(@NonNull String input, int maxChars) {
        if (input.length() <= maxChars) {
            return input;
        }

        // Keeps the tail. Example: "abcdef" with 3 gives "def".
        return input.substring(input.length() - maxChars);
    }

    /**
     * @return null if null is in parameter (so it is possible to call limitChars on nullable fields)
     */
    @Nullable
    public static String limitChars(@Nullable String input, int maxChars, boolean canBreakOnWord) {
        return limitChars(input, maxChars, canBreakOnWord, "");
    }

    @Nullable
    public static String limitCharsWithElipsis(@Nullable String input, int maxChars, boolean canBreakOnWord) {
        return limitChars(input, maxChars, canBreakOnWord, "...");
    }

    @Nullable
    public static String limitChars(@Nullable String input, final int maxChars, boolean canBreakOnWord, final String ellipsis) {
        Assert.isTrue(maxChars > 0, "Max chars must be > 0");

        if (input == null) {
            return null;
        }

        // The result plus the ellipsis must fit in maxChars, so a cut point at index i is accepted
        // only when i + 1 <= maxChars - ellipsis length.
        final int maxCharsIncludingEllipsis = maxChars - ellipsis.length();
        boolean previousCharWasTrimmable = true;
        // Scans from the end for the last non-space char that can end the result. Spaces right
        // before the cut are never kept, because a cut always ends on a non-space char.
        for (int i = input.length() - 1; i >= 0; i--) {
            boolean currentlyInSpace = input.charAt(i) == ' ';

            if (!currentlyInSpace) {
                if (previousCharWasTrimmable && i < maxCharsIncludingEllipsis) {
                    return input.substring(0, i + 1) + ellipsis;
                }
            }

            // When breaking inside words is allowed, every position qualifies. Otherwise a
            // non-space char qualifies only when the char to its right is a space, or when it is
            // the last char.
            previousCharWasTrimmable = canBreakOnWord || currentlyInSpace;
        }

        // In break-anywhere mode, finding no position means the budget left nothing, for example
        // an input of all spaces, so the result is empty.
        if (canBreakOnWord) {
            return "";
        }

        // When no word boundary fits, the method retries in break-anywhere mode. Example: "hello
        // world" with 8 and "..." finds nothing from 'd' back to 'w' within the budget of 5, then
        // accepts 'o' at index 4, right before the space, and gives "hello...".
        return limitChars(input, maxChars, true, ellipsis);
    }

    public static String removeUTF8BOM(String s) {
        if (s.isEmpty()) {
            return s;
        }
        char myChar = s.charAt(0);
        int intValue = (int) myChar;
        // 65279 is U+FEFF, the byte order mark. Only a single leading occurrence is stripped.
        if (intValue == 65279) {
            return s.substring(1);
        }
        return s;
    }

    public static String createShortcut(@NotEmpty @NonNull String input, int chars) {
        Assert.hasLength(input, "Input for shortcut cannot be empty string");

        String[] split = input.split(" ");
        String res = "";
        String currentWord = "";

        // Takes the first letter of each of the first chars words. If letters are still missing,
        // more are taken from the last word used. Example: "Nova kniha" with 3 gives "Nk" and then
        // "n", so the result is "NKN". "Portaro" with 3 gives "P" and then "or", so the result is
        // "POR".
        for (int i = 0; i < Math.min(split.length, chars); i++) {
            currentWord = split[i];
            res += currentWord.charAt(0);
        }

        if (res.length() < chars && currentWord.length() > 1) {
            res += currentWord.substring(1, Math.min(chars - res.length() + 1, currentWord.length()));
        }

        // Flattens before uppercasing, so the result uses the flat forms of accented letters.
        return StringUtil.flatString(res).toUpperCase();
    }

    /**
     * 'vypustit to všechno jinam' -> 'vypustit_to_všechno_jinam'
     * 'vypustit to všechno jinam!!!' -> 'vypustit_to_všechno_jinam___'
     */
    public static String createIdFromString(String input, char replacement) {
        final StringBuilder out = new StringBuilder(input.length());

        final char[] inputChars = input.toCharArray();
        for (int i = 0; i < inputChars.length; i++) {
            final char curr = inputChars[i];

            // Character.isLetter accepts non-ASCII letters, so accented chars stay. Every other
            // char is replaced one-for-one, so the output has the same length as the input.
            if (Character.isLetter(curr) || Character.isDigit(curr)) {
                out.append(curr);
            } else {
                out.append(replacement);
            }
        }

        return out.toString();
    }

    public static String increment(String s) {
        int length = s.length();
        char c = s.charAt(length - 1);

        // Letter case is decided by the last char only. Anything that is not lowercase uses the
        // 'A'..'Z' range.
        char firstChar = Character.isLowerCase(c) ? 'a' : 'A';
        char lastChar = Character.isLowerCase(c) ? 'z' : 'Z';

        // Carries like a base-26 counter. Example: "az" gives increment("a") + 'a', which is "ba",
        // and "z" grows to "aa". The input must not be empty.
        if (c == lastChar) {
            if (length > 1) {
                return increment(s.substring(0, length - 1)) + firstChar;
            } else {
                return "" + firstChar + firstChar;
            }
        } else {
            String s1 = (s.substring(0, length - 1));
            c++;
            return s1 + c;
        }
    }

    public static String convertExceptionToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Writes the full printStackTrace output, including the causes, into memory instead of to
        // stderr.
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    public static String objectToString(Object o) {
        // Reflection reads the fields of the class and of its superclasses up to Object, leaves
        // out transient fields, and uses the short class name as prefix.
        return ToStringBuilder.reflectionToString(o, ToStringStyle.SHORT_PREFIX_STYLE, false, Object.class);
    }

    /**
     * String to properties - zadani ve tvaru klic=hodnota jsou oddelena znakem (;)
     */
    public static Properties stringToProperties(String s) {
        Properties p = new Properties();
        if (isNullOrBlank(s)) {
            return p;
        }
        // Entries are split on ';' and each one on '='. Example: "a=1;b=2" gives a=1 and b=2.
        // Nothing is trimmed, a repeated key keeps its last value, and "k=x=y" stores only "x".
        String[] split = s.split(";");
        for (String propertyString : split) {
            String[] keyValue = propertyString.split("=");
            p.setProperty(keyValue[0], keyValue[1]);
        }
        return p;
    }

    public static void throwIfXss(String input) {
        if (input != null) {
            // The match is case-sensitive on the literal text "<script".
            if (input.contains("<script")) {
                throw new RuntimeException("Access denied");
            }

            // Both markers only need to appear somewhere in the input, in any order and at any
            // distance.
            if (input.contains("{{") && input.contains("}}")) {
                throw new RuntimeException("Access denied");
            }
        }
    }

    public static boolean equalsTrimmingAndShorteningWhitespaces(String s1, String s2, boolean caseSensitive) {
        // Null on either side means not equal, even when both sides are null.
        if (s1 == null || s2 == null) {
            return false;
        }

        s1 = s1.replace("\r", " ");
        // Every run of whitespace becomes one space before trimming, so "a \n  b" and "a b"
        // compare as equal.
        s1 = s1.replaceAll("\\s+", " ");
        s1 = s1.trim();

        s2 = s2.replace("\n", " ");
        s2 = s2.replaceAll("\\s+", " ");
        s2 = s2.trim();

        return caseSensitive ? s1.equals(s2) : s1.equalsIgnoreCase(s2);
    }

    public static boolean equalsIgnoringWhitespaces(String s1, String s2, boolean caseSensitive) {
        if (s1 == null || s2 == null) {
            return false;
        }

        // Every whitespace char is removed, so "a b" and "ab" compare as equal.
        s1 = s1.replaceAll("\\s", "");
        s1 = s1.trim();

        s2 = s2.replaceAll("\\s*", "");
        s2 = s2.trim();

        return caseSensitive ? s1.equals(s2) : s1.equalsIgnoreCase(s2);
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return false;
        }
        return s1.equalsIgnoreCase(s2);
    }

    public static String joinSkippingBlanksAndNulls(String delimiter, String... items) {
        // Only nulls and empty strings are dropped. A whitespace-only item survives and turns into
        // an empty part after trim, so ["a","  ","b"] with "," gives "a,,b".
        return Arrays.stream(items)
                .filter(StringUtil::hasLength)
                .map(String::trim)
                .collect(Collectors.joining(delimiter));
    }

    public static String bytesToBase64(byte[] notBasedBytes) {
        // Uses the standard Base64 alphabet with padding. base64ToBytes throws
        // IllegalArgumentException for text that is not valid Base64.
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

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative byte as unsigned for %X, so each byte gives exactly two
            // uppercase digits. Example: {0x0A, (byte) 0xFF} gives "0AFF".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static Optional<String> removePrefixOpt(@NonNull String stringWithPrefix, @NonNull String prefix) {
        if (stringWithPrefix.startsWith(prefix)) {
            return Optional.of(stringWithPrefix.substring(prefix.length()));
        } else {
            return Optional.empty();
        }
    }

    public static String removePrefix(@NonNull String stringWithPrefix, @NonNull String prefix) {
        return removePrefixOpt(stringWithPrefix, prefix)
                .orElseThrow(() -> new IllegalStateException("String '%s' must start with '%s'".formatted(stringWithPrefix, prefix)));
    }

    public static Optional<String> removePrefixOptIgnoreCase(@NonNull String stringWithPrefix, @NonNull String prefix) {
        // The comparison is done on lowercased copies, but the cut removes prefix.length() chars
        // from the original, so the rest keeps its case.
        if (stringWithPrefix.toLowerCase().startsWith(prefix.toLowerCase())) {
            return Optional.of(stringWithPrefix.substring(prefix.length()));
        } else {
            return Optional.empty();
        }
    }

    public static Optional<String> removeSuffixOpt(@NonNull String stringWithSuffix, @NonNull String suffix) {
        // Example: "file.xml" with ".xml" gives "file". An empty suffix gives back the whole
        // string.
        if (stringWithSuffix.endsWith(suffix)) {
            return Optional.of(stringWithSuffix.substring(0, stringWithSuffix.length() - suffix.length()));
        } else {
            return Optional.empty();
        }
    }

    public static String removeSuffix(@NonNull String stringWithSuffix, @NonNull String suffix) {
        return removeSuffixOpt(stringWithSuffix, suffix)
                .orElseThrow(() -> new IllegalStateException("String '%s' must end with '%s'".formatted(stringWithSuffix, suffix)));
    }

    public static String trimXml(String xml) {
        // Removes every space, newline, carriage return and tab anywhere in the text, including
        // inside text content and attribute values. Example: "<a> x </a>" gives "<a>x</a>".
        return xml.replace(" ", "").replace("\n", "").replace("\r", "").replace("\t", "");
    }

    /**
     * Validate email string against pattern
     *
     * @param email string to test
     */
    public static boolean isValidEmailAddress(String email) {
        if (isNullOrBlank(email)) {
            return false;
        }
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";

        final Pattern p = Pattern.compile(ePattern);
        final Matcher m = p.matcher(email);

        return m.matches();
    }
}
