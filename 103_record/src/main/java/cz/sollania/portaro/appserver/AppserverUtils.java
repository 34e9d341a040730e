/*
 * Static helpers that read an appserver error element. For each value they take the first
 * non-blank source, in order: attribute, then child element, then (for the message only) the
 * element's own text.
 */
package cz.sollania.portaro.appserver;

import java.util.Optional;

import lombok.NonNull;

import org.jdom2.Element;
import org.jspecify.annotations.Nullable;

/**
 * Reading of appserver error elements: {@code <error number="3" message="...">} (number and
 * message may also be child elements NUMBER / MESSAGE, the message may be the element text).
 */
public class AppserverUtils {

    public static final String ERROR_ELEMENT = "error";

    public static boolean isErrorElement(@NonNull Element element) {
        // Names are compared ignoring case, so ERROR and Error also match.
        return ERROR_ELEMENT.equalsIgnoreCase(element.getName());
    }

    public static Optional<Integer> findErrorNumber(@NonNull Element errorElement) {
        // A blank number attribute falls through to the text of a child named number in any case.
        String number = firstNotBlank(errorElement.getAttributeValue("number"), childText(errorElement, "number"));
        if (number == null) {
            return Optional.empty();
        }
        // Only surrounding whitespace is removed before parsing, and text such as "abc" makes
        // Integer.parseInt throw NumberFormatException.
        return Optional.of(Integer.parseInt(number.trim()));
    }

    public static @NonNull String findErrorMessage(@NonNull Element errorElement) {
        String message = firstNotBlank(errorElement.getAttributeValue("message"), childText(errorElement, "message"), errorElement.getTextTrim());
        // Returns an empty string instead of null when no source has text.
        return message == null ? "" : message;
    }

    private static @Nullable String childText(Element element, String name) {
        // Searches direct children only, and the first name match wins even if its text is blank;
        // firstNotBlank then moves on to the next source.
        for (Element child : element.getChildren()) {
            if (child.getName().equalsIgnoreCase(name)) {
                return child.getTextTrim();
            }
        }
        return null;
    }

    private static @Nullable String firstNotBlank(@Nullable String... values) {
        // Null entries are skipped. The first value containing a non-whitespace character is
        // returned as it is, without trimming.
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                return value;
            }
        }
        return null;
    }
}
