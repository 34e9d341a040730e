/*
 * Builds a fixed-width, uppercase sort key. It splits a string into a leading non-digit prefix,
 * the first run of digits and the remainder, then fits each part to ten characters. parseAndBuild
 * does the split and passes the three parts to the same fitting step that fillToSize offers to
 * callers who already have the parts. The digit part goes through prependToSize while the other
 * two parts use appendToSize. Each static call works on a fresh instance holding the fixed widths
 * and fill characters.
 */
package cz.sollania.portaro.commons.util;

public class SorterStringBuilder {

    /**
     * These widths and fill characters are set only here; nothing in this class changes them
     * afterwards.
     */
    private int numOfPrefixChars = 10;
    private char prefixAppender = ' ';

    private int numOfBodyChars = 10;
    private char bodyPrepender = ' ';

    private int numOfSuffixChars = 10;
    private char suffixAppender = ' ';

    public static String parseAndBuild(String input) {
        return new SorterStringBuilder().parseAndBuildInternal(input);
    }

    public static String fillToSize(String prefix, String body, String suffix) {
        return new SorterStringBuilder().fillToSizeInternal(prefix, body, suffix);
    }

    private String parseAndBuildInternal(String input) {

        if (input == null) {
            return null;
        }

        int bodyStartIndex = input.length();
        int suffixStartIndex = input.length();
        boolean bodyStartFound = false;
        boolean suffixStartFound = false;

        // Example "ABC123def45": the first digit, at index 3, starts the body, and the first
        // non-digit after it, at index 6, starts the suffix. The parts are "ABC", "123" and
        // "def45", so any later digits stay in the suffix. When there is no digit, the whole input
        // becomes the prefix and the other two parts are empty. Character.isDigit also accepts
        // non-ASCII digits.
        for (int i = 0; i < input.length(); i++) {
            char actualChar = input.charAt(i);

            if (!bodyStartFound) {
                if (Character.isDigit(actualChar)) {
                    bodyStartFound = true;
                    bodyStartIndex = i;
                }
            } else if (!suffixStartFound) {
                if (!Character.isDigit(actualChar)) {
                    suffixStartFound = true;
                    suffixStartIndex = i;
                }
            }
        }

        String prefix = input.substring(0, bodyStartIndex);
        String body = input.substring(bodyStartIndex, suffixStartIndex);
        String suffix = input.substring(suffixStartIndex);

        return fillToSizeInternal(prefix, body, suffix);
    }

    private String fillToSizeInternal(String prefix, String body, String suffix) {

        // An empty input such as "" reaches this check with three empty parts and returns null,
        // the same as a null input.
        if (StringUtil.isNullOrEmpty(prefix) && StringUtil.isNullOrEmpty(body) && StringUtil.isNullOrEmpty(suffix)) return null;

        prefix = StringUtil.appendToSize(prefix, prefixAppender, numOfPrefixChars);
        body = StringUtil.prependToSize(body, bodyPrepender, numOfBodyChars);
        suffix = StringUtil.appendToSize(suffix, suffixAppender, numOfSuffixChars);

        // Whatever the padding returned, only the first ten characters of each part are kept, so
        // the result is at most thirty characters long.
        prefix = prefix.length() > numOfPrefixChars ? prefix.substring(0, numOfPrefixChars) : prefix;
        body = body.length() > numOfBodyChars ? body.substring(0, numOfBodyChars) : body;
        suffix = suffix.length() > numOfSuffixChars ? suffix.substring(0, numOfSuffixChars) : suffix;

        return (prefix + body + suffix).toUpperCase();
    }
}
