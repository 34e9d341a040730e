/*
 * Predicates over search params that decide whether a SearchFactoryMatching supports a search. The
 * nested implementations match by a single kind, by type or by datasource group, always match, or
 * match when any of several matchers does. The kind matcher reads only BasicMapSearchParams and
 * returns false for other params. The type and group matchers read values only through
 * MapBackedParams.
 */
package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.datasource.Datasource;
import cz.sollania.portaro.search.BasicMapSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.SearchParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.commons.util.ObjectUtil.castedGetOrNull;
import static cz.sollania.portaro.search.CoreSearchParams.DATASOURCE;
import static cz.sollania.portaro.search.CoreSearchParams.DATASOURCE_GROUP;
import static cz.sollania.portaro.search.CoreSearchParams.KIND;
import static cz.sollania.portaro.search.CoreSearchParams.TYPE;

public interface SearchFactoryResolverMatcher {

    boolean matches(SearchParams params);

    @RequiredArgsConstructor
    class SearchFactoryResolverMatcherBySingleKind implements SearchFactoryResolverMatcher {

        @NonNull
        private final String kind;

        @Override
        public boolean matches(SearchParams params) {
            // Needs exactly one kind. With kind "a", a KIND of {"a"} matches, while {"a", "b"} or
            // an absent KIND does not. The null check runs before size and contains.
            return params instanceof BasicMapSearchParams p
                    && (p.get(KIND) != null && p.get(KIND).size() == 1 && p.get(KIND).contains(kind));
        }

    }

    /**
     * Registered with the last order, it serves as the fallback, because the resolver asks
     * factories with lower orders first.
     */
    class SearchFactoryResolverMatcherAlwaysMatching implements SearchFactoryResolverMatcher {

        @Override
        public boolean matches(SearchParams params) {
            return true;
        }

    }

    @RequiredArgsConstructor
    class SearchFactoryResolverMatcherByType implements SearchFactoryResolverMatcher {

        @NonNull
        private final String type;

        @Override
        public boolean matches(SearchParams params) {
            // The stored type is non-null, so a TYPE value of null never matches under
            // Objects.equals.
            return Objects.equals(
                    castedGetOrNull(params, MapBackedParams.class, p -> p.get(TYPE)),
                    type
            );
        }

    }

    @RequiredArgsConstructor
    class SearchFactoryResolverMatcherByDatasourceGroup implements SearchFactoryResolverMatcher {

        @NonNull
        private final String desiredGroup;

        @Override
        public boolean matches(SearchParams params) {
            // an explicit datasource group takes precedence over the group of the datasource
            String datasourceGroup = castedGetOrNull(params, MapBackedParams.class, p -> p.get(DATASOURCE_GROUP));
            // When DATASOURCE_GROUP is present it decides alone: a mismatch returns false at once,
            // even if the datasource belongs to the desired group.
            if (datasourceGroup != null) {
                return datasourceGroup.equals(desiredGroup);
            }

            Datasource datasource = castedGetOrNull(params, MapBackedParams.class, p -> p.get(DATASOURCE));
            // When neither DATASOURCE_GROUP nor DATASOURCE is present, the matcher returns false.
            return datasource != null && datasource.isOfGroup(desiredGroup);
        }

    }


    @RequiredArgsConstructor
    class SearchFactoryResolverMatcherDisjunction implements SearchFactoryResolverMatcher {

        @NonNull
        private final List<SearchFactoryResolverMatcher> matchers;

        /**
         * Copies the varargs into a new mutable list. A null element makes List.of throw
         * NullPointerException.
         */
        public SearchFactoryResolverMatcherDisjunction(SearchFactoryResolverMatcher... matchers) {
            this(new ArrayList<>(List.of(matchers)));
        }

        @Override
        public boolean matches(SearchParams params) {
            // Stops at the first matcher that matches, and an empty list never matches.
            return matchers.stream().anyMatch(m -> m.matches(params));
        }

    }

}
