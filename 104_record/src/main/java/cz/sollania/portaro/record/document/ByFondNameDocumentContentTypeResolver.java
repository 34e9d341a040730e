/*
 * Guesses a record's content type from its fond name. The name is lower-cased once and then tried
 * against an ordered list of matchers, and the first matcher that answers decides. Each matcher is
 * built from a set of names and matches either by exact equality or by substring; byPredicate
 * wraps it into a function that returns the type or empty.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import static cz.sollania.portaro.record.document.ContentType.ARTICLE;
import static cz.sollania.portaro.record.document.ContentType.BOOK;
import static cz.sollania.portaro.record.document.ContentType.MAP;
import static cz.sollania.portaro.record.document.ContentType.REVIEW;
import static java.util.Optional.empty;
import static java.util.Optional.of;

public class ByFondNameDocumentContentTypeResolver implements Function<Record, Optional<ContentType>> {

    /**
     * Order sets precedence: a name containing both "monografie" and "články" resolves to BOOK
     * because that matcher comes first. Entries are compared against the lowered name, so they
     * must be written in lowercase.
     */
    private static final List<Function<String, Optional<ContentType>>> LOWERED_FOND_NAME_RESOLVERS = List.of(
        byOneOfInfixes(Set.of("monografie", "monography"), BOOK),
        byOneOfStrings(Set.of("mapy", "maps"), MAP),
        byOneOfInfixes(Set.of("články", "articles"), ARTICLE),
        byOneOfStrings(Set.of("recenze", "review"), REVIEW)
    );

    @Override
    public Optional<ContentType> apply(Record record) {
        // The fond name must not be null, since it is lower-cased directly.
        String loweredFondName = record.getFond().getName().toLowerCase();
        // Stops at the first present result, so later matchers are not evaluated.
        for (Function<String, Optional<ContentType>> resolver : LOWERED_FOND_NAME_RESOLVERS) {
            Optional<ContentType> result = resolver.apply(loweredFondName);
            if (result.isPresent()) {
                return result;
            }
        }
        return empty();
    }

    /**
     * Matches only the whole name: "maps" matches, but "old maps" does not.
     */
    private static Function<String, Optional<ContentType>> byOneOfStrings(Set<String> fondNames, ContentType contentType) {
        return byPredicate(contentType, fondNames::contains);
    }

    /**
     * Matches a substring: "monografie - staré tisky" matches through "monografie".
     */
    private static Function<String, Optional<ContentType>> byOneOfInfixes(Set<String> infixes, ContentType contentType) {
        return byPredicate(contentType, normalizedFondName -> infixes.stream().anyMatch(normalizedFondName::contains));
    }

    private static Function<String, Optional<ContentType>> byPredicate(
        ContentType contentType, Predicate<String> normalizedFondNamePredicate
    ) {
        return normalizedFondName -> normalizedFondNamePredicate.test(normalizedFondName) ? of(contentType) : empty();
    }
}
