/*
 * Exposes record demand search to the generic search machinery. A search factory answering the
 * record-request kind builds searches over the injected record demand search loader. A startup
 * runner registers that factory with the resolver and registers RecordDemand with the viewable
 * items converter. Registration happens in a CommandLineRunner, so it runs only after the context
 * has started.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.acquisition.RecordDemand;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;
import cz.sollania.portaro.view.ViewableItemsConverter;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.Assert;

@Configuration
@RequiredArgsConstructor(access = AccessLevel.PUBLIC,
        onConstructor_ = @ConstructorProperties({"recordDemandSearchLoader", "searchFactoryResolver",
            "viewableItemsConverter"})
)
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class AcquisitionViewConfig {

    // Injected under the name recordDemandSearchLoader, the same name as the search loader bean
    // defined in the acquisition config.
    @NonNull
    PageSearchLoader<MapBackedParams, RecordDemand, RangePaging> recordDemandSearchLoader;

    @NonNull
    SearchFactoryResolver searchFactoryResolver;

    @NonNull
    ViewableItemsConverter viewableItemsConverter;

    @Bean
    public SearchFactory<RangePaging> recordDemandSearchFactory() {
        // This factory matches only the single kind record-request; each createSearch call builds
        // a new search object.
        return new SearchFactoryMatching<>(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("record-request")
        ) {
            @Override
            public AbstractStandardSearch<MapBackedParams, RecordDemand, RangePaging> createSearch(
                    @NonNull final MapBackedParams customParams, @NonNull final UserAuthentication currentAuth,
                    @NonNull final Department ctx, @NonNull final DetailLevel detailLevel) {
                // Any detail level other than FULL makes Assert.state throw IllegalStateException,
                // so callers must request DetailLevel.FULL.
                Assert.state(detailLevel == DetailLevel.FULL,
                        "Only full detail level is supported for record demand search");
                // The defaults pin the kind to record-request and set include-deleted to false, so
                // deleted demands are left out unless overridden.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(StaticParamsModifier.of(
                        CoreSearchParams.KIND, List.of("record-request"),
                        CoreSearchParams.INCLUDE_DELETED, false
                ));
                // Page size is fixed, so a client cannot change how many demands a page holds.
                return new PageSearchLoaderSearch<>(recordDemandSearchLoader)
                        .pageSizeChangeable(false)
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public CommandLineRunner acquisitionSearchRegistrar() {
        return args -> {
            // Calling recordDemandSearchFactory() here returns the container's bean, not a second
            // instance, because this is a @Configuration class.
            searchFactoryResolver.withStandardOrder(recordDemandSearchFactory());

            viewableItemsConverter.registerStandardNoop(RecordDemand.class );
        };
    }
}
