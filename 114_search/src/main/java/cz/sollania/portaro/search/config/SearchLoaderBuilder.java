/*
 * Holds a params supplier and a range-paged loader, and build combines them into a
 * ParameterizedSearchLoaderImpl. Each build call returns a new loader instance that shares the
 * same two collaborators. ITEM is unconstrained, so the same builder carries both id loaders and
 * model loaders.
 */
package cz.sollania.portaro.search.config;

import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchParams;

import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SearchLoaderBuilder<PARAMS extends SearchParams, ITEM> {

    @NonNull
    private final Supplier<PARAMS> newParamsCreator;

    @NonNull
    private final PageSearchLoader<PARAMS, ITEM, RangePaging> modelIdSearchLoader;

    public ParameterizedSearchLoader<PARAMS, ITEM> build() {
        return new ParameterizedSearchLoaderImpl<>(
                newParamsCreator,
                modelIdSearchLoader
        );
    }

}
