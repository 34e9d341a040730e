/*
 * Holds one table name and tests patterns against it, matching by exact equality or by prefix when
 * the pattern ends with an asterisk.
 */
package cz.sollania.portaro.datacopy;

import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class StringPatternPredicate implements Predicate<String> {

    @NonNull
    private final String table;

    @Override
    public boolean test(String pattern) {
        if(pattern.endsWith("*")) {
            // Every asterisk is removed, so "doc_*" matches "doc_items" by the prefix "doc_", and
            // "*" alone matches any table.
            return table.startsWith(pattern.replace("*",""));
        }
        return table.equals(pattern);
    }

}
