package cz.sollania.portaro.search.restriction.serialize.lucene;

import java.util.List;

import lombok.NonNull;

/**
 * Writes parts of lucene query (classic query syntax). Values are written as they are: quoting is
 * done by registered value converters (e.g. {@link StringToLuceneValueConverter}).
 */
public class LuceneQueryPartGenerator {

    /** Matches all documents (empty conjunction) */
    public static final String ALL = "*:*";

    /**
     * Items joined by AND, in parentheses when there are more; no item matches all documents.
     */
    public static String createConjunction(@NonNull List<String> items) {
        return items.isEmpty() ? ALL : join(items, " AND ");
    }

    /**
     * Items joined by OR, in parentheses when there are more; no item matches nothing.
     */
    public static String createDisjunction(@NonNull List<String> items) {
        return items.isEmpty() ? createFalseTerm() : join(items, " OR ");
    }

    public static String createEqTerm(@NonNull String field, @NonNull Object value) {
        return field + ":" + value;
    }

    /**
     * The word truncated from the right; a quoted phrase stays as it is (a '*' after it would be a
     * term of its own, matching every record).
     */
    public static String createStartsWithTerm(@NonNull String field, @NonNull String word) {
        return field + ":" + word + (word.startsWith("\"") ? "" : "*");
    }

    public static String createBetweenTerm(@NonNull String field, @NonNull Object from, @NonNull Object to) {
        return field + ":[" + from + " TO " + to + "]";
    }

    public static String createNot(@NonNull String negated) {
        return "(" + ALL + " AND NOT " + negated + ")";
    }

    public static String createRaw(@NonNull String raw) {
        return "(" + raw + ")";
    }

    public static String createFalseTerm() {
        return "(" + ALL + " AND NOT " + ALL + ")";
    }

    private static String join(List<String> items, String delimiter) {
        return items.size() == 1 ? items.getFirst() : "(" + String.join(delimiter, items) + ")";
    }
}
