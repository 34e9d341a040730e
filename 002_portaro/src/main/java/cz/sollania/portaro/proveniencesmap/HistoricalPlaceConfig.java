/*
 * Wires the proveniences map module into Spring: a historical place loader and updater, a
 * table-write saver, a place-type converter, two codebook providers, a year-range editor modifier,
 * two controllers, a nightly refill task and UUID converters for the two codebook types. Because
 * the class is a @Configuration, calls between its @Bean methods such as historicalPlaceUpdater()
 * return the container's single bean rather than a new object. As a result, the API controller and
 * the scheduled task share one updater and its synchronized refill. @Lazy defers creating these
 * beans until something first needs them.
 */
package cz.sollania.portaro.proveniencesmap;

import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.appserver.GenericTableWriteSaver;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.range.RangeValueEditor;
import cz.sollania.portaro.maps.DatabaseCachingGeocoderProxy;
import cz.sollania.portaro.maps.GoogleMapsGeocoder;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.serialcode.RootSerialCodeMatcher;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.time.LocalTime;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.client.RestOperations;

@Configuration
@Lazy
@Slf4j
@RequiredArgsConstructor
public class HistoricalPlaceConfig {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final DmlAppserverService dmlAppserverService;
    @NonNull
    private final IdAndIdsLoadable<Record, UUID> authorityLoader;
    @NonNull
    private final RestOperations rest;
    @NonNull
    private final ConverterRegisterer converterRegisterer;
    @NonNull
    private final FormByFormObjectFactory formByFormObjectFactory;
    @NonNull
    private final CacheDeletableById recordCache;
    @NonNull
    private final RootSerialCodeMatcher rootSerialCodeMatcher;

    @Bean
    public PlacesHistoryPageRedirectController placesHistoryPageController() {
        return new PlacesHistoryPageRedirectController();
    }

    @Bean
    public PlacesHistoryApiController placesHistoryApiController() {
        log.info("Enabling Proveniences map module");
        // The module log line appears only when this controller bean is actually created, which
        // @Lazy delays until it is first requested.
        return new PlacesHistoryApiController(historicalPlaceLoader(), historicalPlaceUpdater(), formByFormObjectFactory);
    }

    @Bean
    public HistoricalPlaceLoader historicalPlaceLoader() {
        // The loader gets the same placeTypeConverter bean that the updater's converter receives,
        // so both map UUIDs to PlaceType identically.
        return new SpringDbHistoricalPlaceLoader(jdbcTemplate, queryFactory, placeTypeConverter());
    }

    @Bean
    public Saver<HistoricalPlace, HistoricalPlace> historicalPlaceSaver() {
        // Combines HistoricalPlaceSaveTableWriteGenerator with the DML appserver service; since
        // the generator makes a fresh id on each call, every save creates new rows instead of
        // updating old ones.
        return GenericTableWriteSaver.of(new HistoricalPlaceSaveTableWriteGenerator(), dmlAppserverService);
    }

    @Bean
    public Converter<UUID, PlaceType> placeTypeConverter() {
        return new PlaceTypeConverter();
    }

    @Bean
    public HistoricalPlaceUpdater historicalPlaceUpdater() {
        // The Google Maps geocoder, built on the shared RestOperations, is wrapped in
        // DatabaseCachingGeocoderProxy, and CoordinatesFromFieldFinder is given that wrapped
        // chain.
        DatabaseCachingGeocoderProxy geocoder = new DatabaseCachingGeocoderProxy(jdbcTemplate, queryFactory, new GoogleMapsGeocoder(rest));
        // The record cache is handed over so refill can evict each authority it has rebuilt places
        // for.
        return new HistoricalPlaceUpdater(jdbcTemplate, queryFactory, authorityLoader, historicalPlaceSaver(),
                new AuthorityToHistoricalPlacesConverter(
                        new CoordinatesFromFieldFinder(geocoder),
                        placeTypeConverter()
                ),
                recordCache
        );
    }

    @Bean
    public AllValuesProvider<ProvenienceType> historicalPlacesRequestProveniencesTypes() {
        // Both providers return the static CODEBOOK of their type as the source of all values.
        return ProvenienceType.CODEBOOK;
    }

    @Bean
    public AllValuesProvider<ProfessionalType> historicalPlacesRequestProfessionalTypes() {
        return ProfessionalType.CODEBOOK;
    }

    @Bean
    ValueEditorModifier<RangeValueEditor, HistoricalPlacesRequest> historicalPlacesRequestYearRangeEditorModifier() {
        return new HistoricalPlacesRequest.HistoricalPlacesRequestYearRangeEditorModifier();
    }


    @Bean
    public Task<Void> automaticHistoricalPlaceRefill() {
        // The task name is its identity in the scheduler, so changing the string registers a
        // different recurring task.
        return Tasks
                .recurring("automatic-historical-place-refill", Schedules.daily(CoreConstants.CZECH_TIME_ZONE_ID, LocalTime.parse("01:30:00")))
                .execute((instance, context) -> { // run everyday at 1:30AM

                    // The refill runs only when rootSerialCodeMatcher.isProvenio() is true,
                    // otherwise the run does nothing; calling through the bean method reaches the
                    // shared, synchronized updater.
                    if (rootSerialCodeMatcher.isProvenio()) {
                        historicalPlaceUpdater().refill();

                    }
                });
    }

    /**
     * Runs once the application is ready and registers UUID-based converters for both codebook
     * types, resolved against their CODEBOOK values.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        converterRegisterer.registerForUuidId(ProvenienceType.class, ProvenienceType.CODEBOOK)
                .registerForUuidId(ProfessionalType.class, ProfessionalType.CODEBOOK);
    }

}
