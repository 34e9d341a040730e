/*
 * Whole-string patterns for real numbers with a dot or comma and an optional exponent, for e-mail
 * addresses, and for http, https or ftp URLs.
 */
package cz.sollania.portaro.commons.util;

/**
 * Regulární výrazy pro {@link String#matches(String)}.
 */
public class RegExpPatterns {

    public static final String REAL_NUMBER = "[-+]?(\\d+([.,]\\d*)?|[.,]\\d+)([eE][-+]?\\d+)?";

    public static final String EMAIL = "[\\w.%+'-]+@[\\w.-]+\\.[A-Za-z]{2,}";

    public static final String URL = "(?i)(https?|ftp)://[^\\s/$.?#][^\\s]*";
}
