/*
 * Creates SearchLoaderBuilder instances for range-paged searches. idSearchLoader and searchLoader
 * have the same body and differ only in the name of their item type parameter. The two
 * modelSearchLoaderByIdSearchLoader overloads build a loader that searches by id but yields
 * models. The AllValuesProvider overload wraps its provider in an adapter and forwards to the
 * AllByIdsLoadable overload, which alone does the combining, so both produce the same kind of
 * loader.
 */
package cz.sollania.portaro.search.config;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByAllValuesProviderAdapter;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchParams;

import java.util.function.Supplier;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class SearchLoaderBuilderFactory {

    public <PARAMS extends SearchParams, ID>
    SearchLoaderBuilder<PARAMS, ID> idSearchLoader(
            Supplier<PARAMS> newParamsCreator,
            PageSearchLoader<PARAMS, ID, RangePaging> modelIdSearchLoader
    ) {
        return new SearchLoaderBuilder<>(
                newParamsCreator,
                modelIdSearchLoader
        );
    }

    public <PARAMS extends SearchParams, MODEL>
    SearchLoaderBuilder<PARAMS, MODEL> searchLoader(
            Supplier<PARAMS> newParamsCreator,
            PageSearchLoader<PARAMS, MODEL, RangePaging> modelSearchLoader
    ) {
        return new SearchLoaderBuilder<>(
                newParamsCreator,
                modelSearchLoader
        );
    }

    public <
            PARAMS extends SearchParams,
            MODEL extends Identified<ID>,
            ID
    >
    SearchLoaderBuilder<PARAMS, MODEL> modelSearchLoaderByIdSearchLoader(
            Supplier<PARAMS> newParamsCreator,
            PageSearchLoader<PARAMS, ID, RangePaging> modelIdSearchLoader,
            AllValuesProvider<MODEL> modelLoader
    ) {

        // Adapts a provider of all models to loading by ids, so this overload can reuse the
        // overload below instead of repeating its wiring.
        AllByIdsLoadableByAllValuesProviderAdapter<MODEL, ID> objectsByIdsLoader =
                new AllByIdsLoadableByAllValuesProviderAdapter<>(modelLoader);

        return modelSearchLoaderByIdSearchLoader(
                newParamsCreator, modelIdSearchLoader, objectsByIdsLoader
        );
    }

    public <
            PARAMS extends SearchParams,
            MODEL extends Identified<ID>,
            ID
    >
    SearchLoaderBuilder<PARAMS, MODEL> modelSearchLoaderByIdSearchLoader(
            Supplier<PARAMS> newParamsCreator,
            PageSearchLoader<PARAMS, ID, RangePaging> modelIdSearchLoader,
            AllByIdsLoadable<MODEL, ID> objectsByIdsLoader
    ) {

        // Combines the id loader with objectsByIdsLoader into one loader whose items are MODEL
        // rather than ID. The params and RangePaging types stay the same, so the builder below
        // takes it like any other page loader.
        ResultConvertingPageSearchLoader<PARAMS, ID, MODEL, RangePaging> resultConvertingPageSearchLoader =
                ResultConvertingPageSearchLoader.createConvertingFromIds(
                        modelIdSearchLoader,
                        objectsByIdsLoader
                );

        return new SearchLoaderBuilder<>(
                newParamsCreator,
                resultConvertingPageSearchLoader
        );
    }

}
