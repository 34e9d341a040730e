/*
 * Wires the provenience map module, which places historical records on a map. The API controller
 * reads places through a database loader and refreshes them through an updater. The updater loads
 * authorities and turns them into historical places, finding coordinates through a geocoder whose
 * answers are cached in the database. It then stores the places with a saver that sends generated
 * table writes through the DML appserver service. Because the class is a Spring configuration,
 * calls between bean methods return the container's shared instances. Once the application is
 * ready, provenience types are registered for conversion from their UUID ids.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.appserver.GenericTableWriteSaver;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.range.RangeValueEditor;
import cz.sollania.portaro.form.editor2.range.RangeValueEditorOptions;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.maps.DatabaseCachingGeocoderProxy;
import cz.sollania.portaro.maps.GoogleMapsGeocoder;
import cz.sollania.portaro.proveniencesmap.AuthorityToHistoricalPlacesConverter;
import cz.sollania.portaro.proveniencesmap.CoordinatesFromFieldFinder;
import cz.sollania.portaro.proveniencesmap.HistoricalPlace;
import cz.sollania.portaro.proveniencesmap.HistoricalPlaceLoader;
import cz.sollania.portaro.proveniencesmap.HistoricalPlaceSaveTableWriteGenerator;
import cz.sollania.portaro.proveniencesmap.HistoricalPlaceUpdater;
import cz.sollania.portaro.proveniencesmap.HistoricalPlacesRequest;
import cz.sollania.portaro.proveniencesmap.PlacesHistoryApiController;
import cz.sollania.portaro.proveniencesmap.PlacesHistoryPageController;
import cz.sollania.portaro.proveniencesmap.ProvenienceType;
import cz.sollania.portaro.proveniencesmap.SpringDbHistoricalPlaceLoader;
import cz.sollania.portaro.record.authority.Authority;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.beans.ConstructorProperties;
import java.util.Calendar;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.client.RestOperations;

/**
 * Lombok builds the constructor from the final fields in declaration order. The names in the
 * constructor properties list must follow that same order, and the non-null fields make the
 * constructor reject a null argument.
 */
@Slf4j
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory", "dmlAppserverService", "authorityLoader", "rest", "converterRegisterer", "formByFormObjectFactory", "publicContextPath", "recordCache"})))
@Configuration
@Lazy
public class HistoricalPlaceConfig {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final DmlAppserverService dmlAppserverService;

    @NonNull
    private final IdAndIdsLoadable<Authority, UUID> authorityLoader;

    @NonNull
    private final RestOperations rest;

    @NonNull
    private final ConverterRegisterer converterRegisterer;

    @NonNull
    private final FormByFormObjectFactory formByFormObjectFactory;

    @NonNull
    private final Provider<@NonNull String> publicContextPath;

    @NonNull
    private final CacheDeletableById recordCache;

    @Bean
    public PlacesHistoryPageController placesHistoryPageController() {
        return new PlacesHistoryPageController(publicContextPath);
    }

    @Bean
    public PlacesHistoryApiController placesHistoryApiController() {
        // The configuration is lazy, so this message appears only when the API controller is first
        // created.
        log.info("Enabling Proveniences map module");
        // Calls to the loader and updater methods go through the configuration proxy, so the
        // controller gets the same instances as every other user of those beans.
        return new PlacesHistoryApiController(historicalPlaceLoader(), historicalPlaceUpdater(), formByFormObjectFactory);
    }

    @Bean
    public HistoricalPlaceLoader historicalPlaceLoader() {
        return new SpringDbHistoricalPlaceLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public Saver<HistoricalPlace> historicalPlaceSaver() {
        // The saver pairs a generator, which turns a place into table writes, with the service
        // that executes them.
        return GenericTableWriteSaver.of(new HistoricalPlaceSaveTableWriteGenerator(), dmlAppserverService);
    }

    @Bean
    public HistoricalPlaceUpdater historicalPlaceUpdater() {
        // The geocoder is not a bean of its own and is built once here. Lookups made through the
        // REST client are cached by the proxy in the database tables reached via the JDBC
        // template.
        final DatabaseCachingGeocoderProxy geocoder = new DatabaseCachingGeocoderProxy(jdbcTemplate, queryFactory, new GoogleMapsGeocoder(rest));
        // The converter finds coordinates in authority fields with the caching geocoder. The
        // record cache is handed over so the updater can evict records by id.
        return new HistoricalPlaceUpdater(jdbcTemplate, queryFactory, authorityLoader, historicalPlaceSaver(), new AuthorityToHistoricalPlacesConverter(new CoordinatesFromFieldFinder(geocoder)), recordCache);
    }

    @Bean
    public AllValuesProvider<ProvenienceType> historicalPlacesRequestProveniencesTypes() {
        return ProvenienceType.CODEBOOK;
    }

    @Bean
    ValueEditorModifier<RangeValueEditor, HistoricalPlacesRequest> historicalPlacesRequestYearRangeModifier() {
        // year range from the configured minimum (or 0) up to the current year
        return (editor, formObject, ctx) -> {
            // If the options give a minimum of 1500, the range runs from 1500 to the current year.
            // With no options or no minimum, it starts at 0.
            final int locationPeriodOrigin = editor.getOptions().flatMap(RangeValueEditorOptions::getMin).orElse(0);
            // The year is read on every call, in the default time zone, so the upper limit moves
            // forward without a restart.
            return editor.withExtremes(locationPeriodOrigin, Calendar.getInstance().get(Calendar.YEAR));
        };
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        // Uses the same codebook that the provider bean exposes, so form values and request
        // parameters resolve to identical constants.
        converterRegisterer.registerForUuidId(ProvenienceType.class, ProvenienceType.CODEBOOK);
    }
}
