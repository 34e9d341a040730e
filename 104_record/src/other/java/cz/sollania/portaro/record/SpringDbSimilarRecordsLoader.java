/*
 * Finds records similar to a given record by counting shared kat1_7 link targets. The query takes
 * the given record's links whose cis_fond is one of the authority fonds, finds other records
 * linking to the same targets, and excludes forbidden ids and statuses. It then groups the rows
 * per record and keeps the top maxCount by shared count. The resulting ids are loaded as
 * RichRecord through nonDetailedRecordLoader, and the counts are dropped along the way.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.COUNT;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.util.ListUtil.hasLength;

@Slf4j
@RequiredArgsConstructor
public class SpringDbSimilarRecordsLoader implements SimilarRecordsLoader {

    /**
     * Alias of the count column, shared by the select, the descending ORDER BY and the row mapper.
     */
    public static final String OCCURRENCES_COUNT_ALIAS = "pocet_vyskytu";

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    /**
     * Record ids excluded from the results. An empty list adds no NOT IN filter, because of the
     * hasLength check.
     */
    @NonNull
    private final List<UUID> forbiddenRecordIds;
    @NonNull
    private final List<Integer> forbiddenRecordStatuses;
    @NonNull
    private final AllValuesProvider<Fond> authorityFondLoader;
    @NonNull
    private final AllByIdsLoadable<RichRecord, UUID> nonDetailedRecordLoader;

    @Override
    public List<RichRecord> getAllByRecord(Record record, int maxCount) {
        var sameAuthoritiesRecords = getDocumentsWithSameAuthorities(record.getId(), maxCount);

        // A new converter is created on each call. The order of the returned list is whatever
        // nonDetailedRecordLoader.getAllByIds gives back.
        var recordIdQuantitiesToRecordsConverter = new RecordIdQuantitiesToRecordsConverter(nonDetailedRecordLoader);
        return recordIdQuantitiesToRecordsConverter.convert(sameAuthoritiesRecords);
    }

    /**
     * Najde dokumenty, které mají shodné autority s dokumentem zadaným, počítáno od nejvíce shodného po nejméně shodný,
     * vrací nejvýše maxPocet dokumentů s neprázdným počtem shod.
     */
    private List<RecordIdQuantity> getDocumentsWithSameAuthorities(UUID documentId, int maxPocet) {
        var sq = queryFactory.newSelectQuery();

        sq.select(
                TC("kat1_4", "record_id"),
                AS(COUNT(TC("kat1_4", "record_id")), OCCURRENCES_COUNT_ALIAS)
        );
        // k1 holds the given record's links, k2 holds every link to the same target, and kat1_4 is
        // joined to k2's source record. Example: if D links to A and B, E links to A and B, and F
        // links only to A, then E counts 2 and F counts 1.
        sq.from(AS("kat1_7", "k1"));
        sq.joins().addLeft(AS("kat1_7", "k2"), COLSEQ(TC("k1", "target_record_id"), TC("k2", "target_record_id")));
        sq.joins().add("kat1_4", COLSEQ(TC("kat1_4", "record_id"), TC("k2", "source_record_id")));
        if (hasLength(forbiddenRecordIds)) {
            sq.where().and().notIn(TC("kat1_4", "record_id"), forbiddenRecordIds);
        }
        if (hasLength(forbiddenRecordStatuses)) {
            sq.where().and().notIn(TC("kat1_4", "status4"), forbiddenRecordStatuses);
        }
        // The authority-fond filter keeps only the given record's links of authority fonds. The
        // notEq condition drops the given record itself from the matches.
        sq.where()
                .and().in(TC("k1", "cis_fond"), ListUtil.getListOfIds(authorityFondLoader.getAll()))
                .and().eq(TC("k1", "source_record_id"), documentId)
                .and().notEq(TC("k2", "source_record_id"), documentId);
        sq.groupBy(TC("kat1_4", "record_id"));
        sq.orderBy()
                .addDesc(OCCURRENCES_COUNT_ALIAS);
        // Limits the result to the first maxPocet rows of the count-ordered list.
        sq.setRange(Range.forFirstPage(maxPocet));

        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            UUID recordId = DbUtils.uuidNotNull(rs, "record_id");
            var pocetVyskytu = rs.getInt(OCCURRENCES_COUNT_ALIAS);
            return new RecordIdQuantity(recordId, pocetVyskytu);
        });
    }

    /**
     * Pairs a matched record id with the number of link targets it shares with the given record.
     */
    public record RecordIdQuantity(@NonNull UUID recordId, @NonNull Integer quantity) {
    }

    @RequiredArgsConstructor
    private static class RecordIdQuantitiesToRecordsConverter implements Converter<List<? extends RecordIdQuantity>, List<RichRecord>> {

        @NonNull
        private final AllByIdsLoadable<RichRecord, UUID> nonDetailedRecordLoader;

        /**
         * Keeps only the record ids, in input order, and loads them in one getAllByIds call.
         */
        @Override
        public List<RichRecord> convert(@NonNull List<? extends RecordIdQuantity> entities) {
            return nonDetailedRecordLoader.getAllByIds(
                    ListUtil.convert(entities, RecordIdQuantity::recordId)
            );
        }

    }

}
