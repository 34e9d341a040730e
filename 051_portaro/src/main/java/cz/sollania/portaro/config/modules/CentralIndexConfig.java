/*
 * Enables the central index module, which loads foreign databases and their occurrences through
 * SQL and checks foreign document availability through REST. Its beans are built from the injected
 * JDBC, query and REST helpers, and together they feed one REST controller. Once the application
 * is ready, registerModule adds the foreign database datatype to the static scalar datatype
 * codebook. It also hands the two loaders to the converter registerer, keyed by their id types.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.config.CodebookLoaderBuilderFactory;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.foreigndatabase.ForeignDatabase;
import cz.sollania.portaro.foreigndatabase.ForeignDatabaseConstants;
import cz.sollania.portaro.foreigndatabase.ForeignDocumentAvailabilityService;
import cz.sollania.portaro.foreigndatabase.ForeignDocumentAvailabilityServiceImpl;
import cz.sollania.portaro.foreigndatabase.ForeignOccurrence;
import cz.sollania.portaro.foreigndatabase.ForeignOccurrenceLoader;
import cz.sollania.portaro.foreigndatabase.SpringDbForeignDatabaseLoader;
import cz.sollania.portaro.foreigndatabase.SpringDbForeignOccurrenceLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.view.web.rest.ForeignOccurrenceApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.client.RestOperations;

@RequiredArgsConstructor @Slf4j @Configuration
public class CentralIndexConfig {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull private final RestOperations rest;
    @NonNull private final ConverterRegisterer converterRegisterer;
    @NonNull private final StaticCodebook<ScalarDatatype, String> staticScalarDatatypeLoader;

    @Bean
    public ForeignOccurrenceApiController foreignOccurrenceApiController() {
        log.debug("Enabling Central index module");
        // Calling other @Bean methods inside a proxied @Configuration class returns the
        // container's singletons, so the controller shares the loader and service instances that
        // other beans receive.
        return new ForeignOccurrenceApiController(foreignOccurrenceLoader(), foreignDocumentAvailabilityService());
    }

    @Bean
    public ForeignOccurrenceLoader foreignOccurrenceLoader() {
        return new SpringDbForeignOccurrenceLoader(jdbcTemplate, queryFactory, foreignDatabaseLoader());
    }

    @Bean
    public Codebook<ForeignDatabase, Integer> foreignDatabaseLoader() {
        // The builder wraps the SQL loader with a static cache named after the ForeignDatabase
        // class, giving a codebook keyed by integer id.
        return codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbForeignDatabaseLoader(jdbcTemplate, queryFactory))
                .staticCached(ForeignDatabase.class.getSimpleName())
                .build();
    }

    @Bean
    public ForeignDocumentAvailabilityService foreignDocumentAvailabilityService() {
        return new ForeignDocumentAvailabilityServiceImpl(rest);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        staticScalarDatatypeLoader
                .add(ForeignDatabaseConstants.Datatype.FOREIGN_DATABASE);
        converterRegisterer
                .registerForIntegerId(ForeignDatabase.class, foreignDatabaseLoader())
                .registerForLongId(ForeignOccurrence.class, foreignOccurrenceLoader());
    }
}
