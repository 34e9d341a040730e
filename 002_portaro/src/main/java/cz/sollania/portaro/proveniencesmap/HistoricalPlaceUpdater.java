/*
 * Rebuilds the stored historical places from scratch. refill collects the ids of authority records
 * whose kataut_1 rows in field AuthorityToHistoricalPlacesConverter.LIBRARY_TYPE_FIELD_NUMBER name
 * one of the provenience or professional types. It then empties both history tables, converts each
 * authority into places, saves them one by one and evicts the authority from the record cache.
 * Failures are recorded per record in a HistoricalPlaceUpdaterReport instead of stopping the run,
 * and the converter's own report is merged into the same result.
 */
package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.MissingFieldException;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static java.util.Objects.requireNonNull;

@RequiredArgsConstructor
@Slf4j
public class HistoricalPlaceUpdater {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final ByIdLoadable<Record, UUID> authorityLoader;
    @NonNull
    private final Saver<HistoricalPlace, HistoricalPlace> historicalPlaceSaver;
    @NonNull
    private final Converter<Record, HistoricalPlaceConvertingResult> authorityToHistoricalPlaceConverter;
    @NonNull
    private final CacheDeletableById cacheDeletableByRecordId;

    /**
     * synchronized keeps concurrent calls on one instance from interleaving their truncation and
     * inserts.
     */
    public synchronized HistoricalPlaceUpdaterReport refill() {
        // Ids are gathered before the tables are emptied; they come from kataut_1, not from the
        // history tables, and the set holds each record once.
        Set<UUID> recordIds = loadAll();
        truncateDatabase();

        HistoricalPlaceUpdaterReport report = HistoricalPlaceUpdaterReport.getEmptyReport();
        int i = 0;
        for (UUID recordId : recordIds) {
            HistoricalPlaceConvertingResult historicalPlaceConvertingResult = null;
            // i counts every record, deleted ones included, so with 250 ids progress is logged at
            // 100 and 200.
            i++;
            if (i % 100 == 0)
                log.warn("Converting historical places {}/{} ...", i, recordIds.size());

            var authority = authorityLoader.getById(recordId);
            // a deleted authority (its kataut_1 rows stay, e.g. one merged into another) has no place on the map
            if (authority.isDeleted())
                continue;
            try {
                // requireNonNull turns a null conversion result into an exception caught by the
                // Throwable branch below, so it is recorded as an error for this record.
                historicalPlaceConvertingResult = requireNonNull(authorityToHistoricalPlaceConverter.convert(authority));
                log.debug("Loaded authority {} with {} historical places ({})", authority, historicalPlaceConvertingResult.successfullyConvertedPlaces().size(), historicalPlaceConvertingResult);
            } catch (MissingFieldException missingFieldException) {
                log.warn("Problem with filling authority {} to historical places {}. Skipping it, problem: {}", authority, historicalPlaceConvertingResult, missingFieldException.getMessage());
                report.addError(recordId, missingFieldException.getMessage());
                continue;
            } catch (Throwable throwable) {
                log.error("Problem with filling authority {} to historical places {}. Skipping it.", authority, historicalPlaceConvertingResult, throwable);
                report.addError(recordId, throwable.getMessage());
                continue;
            }

            report.mergeWithOtherReport(historicalPlaceConvertingResult.report());

            // Each saved place adds the record id to success once, so an authority with three
            // saved places appears three times; a failed save is only logged and never reaches the
            // report.
            for (HistoricalPlace hp: historicalPlaceConvertingResult.successfullyConvertedPlaces()) {
                try {
                    hp = historicalPlaceSaver.save(hp);
                    log.debug("Saved historical place {}", hp);
                    report.addSuccess(recordId);
                } catch (Throwable t) {
                    log.error("Problem with saving historical place {}. Skipping it.", hp, t);
                }
            }

            // Eviction runs for every converted authority, even when some or all of its saves
            // failed.
            cacheDeletableByRecordId.deleteFromCacheById(authority.getId());
        }

        return report;
    }

    /**
     * Deletes all rows of both tables, link rows first, the reverse of the order in which the
     * generator inserts them.
     */
    private void truncateDatabase() {
        var dq = queryFactory.newDeleteQuery();
        dq.delete("places_history_type_record");
        jdbcTemplate.update(dq.getSql(), dq.getParamMap());

        dq = queryFactory.newDeleteQuery();
        dq.delete("opac_places_history");
        jdbcTemplate.update(dq.getSql(), dq.getParamMap());
    }

    /**
     * Union of three queries; the HashSet drops records matched by more than one type group.
     */
    private Set<UUID> loadAll() {
        var all = new HashSet<UUID>();
        all.addAll(loadAll(List.of(ProvenienceType.SLECHTICKA_KNIHOVNA, ProvenienceType.MESTANSKA_KNIHOVNA)));
        all.addAll(loadAll(List.of(ProvenienceType.CIRKEVNI_KNIHOVNA, ProvenienceType.JINA_KNIHOVNA)));
        all.addAll(loadAll(ProfessionalType.CODEBOOK.getAll()));
        return all;
    }

    /**
     * Selects distinct record ids from kataut_1 rows of field
     * AuthorityToHistoricalPlacesConverter.LIBRARY_TYPE_FIELD_NUMBER whose content matches any of
     * the given type ids.
     */
    private List<UUID> loadAll(List<? extends  Identified<UUID>> libraryTypesAsAuthorityIds) {
        var sq = queryFactory.newSelectQuery();
        sq.selectDistinct(TC("kataut_1", "record_id"));
        sq.from("kataut_1");
        sq.where().eq(TC("kataut_1", "cis_pol"), AuthorityToHistoricalPlacesConverter.LIBRARY_TYPE_FIELD_NUMBER);

        Brackets brackets1 = sq.where().and().brackets();
        for (Identified<UUID> libraryType : libraryTypesAsAuthorityIds) {
            // Each type adds two OR alternatives whose patterns differ only in the control
            // character between "^a" and the id; the bracket group is joined to the field
            // condition with AND.
            brackets1.or().like(TC("kataut_1", "obsah"),
                    "%sa%s%s".formatted("^", "\002", libraryType.getId()),
                    true, true);

            brackets1.or().like(TC("kataut_1", "obsah"),
                    "%sa%s%s".formatted("^", "\003", libraryType.getId()),
                    true, true);
        }

        return jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), UUID.class);
    }

}
