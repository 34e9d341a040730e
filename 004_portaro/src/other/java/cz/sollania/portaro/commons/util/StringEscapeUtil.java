package cz.sollania.portaro.commons.util;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Thin delegates to Apache Commons Text; null input returns null.
 */
public class StringEscapeUtil {
	
    /**
     * <p>Escapes the characters in a {@code String} using XML entities.</p>
     *
     * <p>For example: {@code "bread" & "butter"} => {@code &quot;bread&quot; &amp;
     * &quot;butter&quot;}.</p>
     *
     * @param input  the {@code String} to escape, may be null
     * @return a new escaped {@code String}, {@code null} if null string input
     */
    public static String escapeXml10(final String input) {
		return StringEscapeUtils.escapeXml10(input);
	}
    
    /**
     * <p>Escapes the characters in a {@code String} for use as a CSV column value.</p>
     *
     * @param input  the {@code String} to escape, may be null
     * @return a new escaped {@code String}, {@code null} if null string input
     */
    public static final String escapeCsv(final String input) {
		// Quotes the value only when it contains a comma, quote or line break, doubling inner
		// quotes.
		return StringEscapeUtils.escapeCsv(input);
	}
    

    public static final String escapeHtml4(final String input) {
		return StringEscapeUtils.escapeHtml4(input);
	}
}
