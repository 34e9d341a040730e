/*
 * Builds a filter tree for a root id from all filter_row rows and caches the result per root id
 * under CACHE_NAME. The root row is found by its id, and rows whose parent is a given row become
 * its children. A row with children becomes a FirstExactFilter over them in row order. A row
 * without children becomes a MatcherFilter that returns the row's decision when all its matchers
 * match, else NEXT. Because results are cached, table changes take effect only once the cache
 * entry is evicted.
 */
package cz.sollania.portaro.filter;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.matcher.AlwaysMatchMatcher;
import cz.sollania.portaro.matcher.AndMatcher;
import cz.sollania.portaro.matcher.Matcher;
import cz.sollania.portaro.matcher.MatcherEntity;
import cz.sollania.portaro.matcher.MatcherFactory;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.annotation.Cacheable;

/**
 * Sestaví strom filtrů z řádků filter_row. Kořen bez řádku v tabulce je filtr bez pravidel (nic
 * nerozhodne).
 */
@RequiredArgsConstructor
public class FilterLoaderByRowLoader implements FilterLoader {

    public static final String CACHE_NAME = "filterByRootId";

    @NonNull private final SpringDbFilterEntityLoader filterEntityLoader;
    @NonNull private final MatcherFactory matcherFactory;

    @Cacheable(value = CACHE_NAME, key = "#p0")
    @Override
    public <E> Filter<E> getByRoot(@NonNull Integer rootFilterId) {
        // Every uncached call loads all rows; children are then found by scanning this whole list
        // at each node.
        List<FilterEntity> rows = filterEntityLoader.getAll();
        return rows.stream()
                .filter(row -> row.getId().equals(rootFilterId))
                .findFirst()
                .map(root -> this.<E>createFilter(root, rows, List.of()))
                .orElseGet(() -> new FirstExactFilter<>(rootFilterId, List.of()));
    }

    private <E> Filter<E> createFilter(FilterEntity row, List<FilterEntity> rows, List<Integer> ancestorIds) {
        // ancestorIds is the path from the root to this row. Example: root 1 has child 2, and row
        // 2 is also parent of row 1. The path grows to [1, 2], row 1 comes up again, and the call
        // throws naming [1, 2].
        if (ancestorIds.contains(row.getId())) {
            throw new IllegalStateException("Filter rows %s form a cycle".formatted(ancestorIds));
        }
        // Children keep the row order from the loader, which sorts by poradi and then by id, so
        // that order decides which child is asked first.
        List<FilterEntity> children = rows.stream().filter(child -> Objects.equals(child.getParentId(), row.getId())).toList();
        if (!children.isEmpty()) {
            List<Integer> pathIds = Stream.concat(ancestorIds.stream(), Stream.of(row.getId())).toList();
            return new FirstExactFilter<E>(row.getId(), children.stream().map(child -> this.<E>createFilter(child, rows, pathIds)).toList());
        }
        return new MatcherFilter<>(row.getId(), this.<E>createMatcher(row.getMatchers()), resultOnMatch(row), FilterResult.next());
    }

    private <E> Matcher<E> createMatcher(List<MatcherEntity> matcherEntities) {
        if (matcherEntities.isEmpty()) {
            // A leaf row without matchers matches every subject, so its decision always applies.
            return new AlwaysMatchMatcher<>();
        }
        List<Matcher<E>> matchers = matcherEntities.stream().map(matcherFactory::<E>create).toList();
        // A single matcher is used directly rather than an AndMatcher of one.
        return matchers.size() == 1 ? matchers.getFirst() : new AndMatcher<>(matchers);
    }

    private static FilterResult resultOnMatch(FilterEntity row) {
        return switch (row.getMatchedDecision()) {
            case ALLOW -> FilterResult.allow();
            // A DENY row without its own message gets a generic one naming the row, e.g. "Access
            // denied by filter 7".
            case DENY -> FilterResult.deny(row.getMessage() == null ? Texts.ofNative("Access denied by filter " + row.getId()) : Texts.ofNative(row.getMessage()));
            case NEXT -> FilterResult.next();
        };
    }
}
