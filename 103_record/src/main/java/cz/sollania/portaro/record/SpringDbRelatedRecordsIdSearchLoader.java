/*
 * Searches the kat1_7 table and returns source_record_id values as UUIDs, using filters taken from
 * map-backed search params. The base class gets the table, the selected column and a row mapper
 * reading that column as UUID, and calls fillQuery to add conditions. Each filter is applied only
 * when its param is present and not null.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.val;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.util.ListUtil.getListOfIds;

public class SpringDbRelatedRecordsIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

    public SpringDbRelatedRecordsIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate,
                                                @NonNull QueryFactory queryFactory) {
        // The table and column passed here must match the source_record_id column the row mapper
        // reads.
        super(jdbcTemplate, queryFactory, "kat1_7", "source_record_id", new SelectedColumnRowMapper<>(UUID.class, "source_record_id"));
    }

    @Override
    protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        sq.from("kat1_7");

        // Keeps rows whose target_record_id equals the given record's UUID, taken via id().id().
        if (p.hasNotNull(RecordConstants.SearchParams.RECORD_RELATED_RECORD)) {
            RecordIdFondPair recordHeader = p.get(RecordConstants.SearchParams.RECORD_RELATED_RECORD);
            sq.where().eq("target_record_id", recordHeader.id().id());
        }

        if (p.hasNotNull(RecordConstants.SearchParams.FIELD_TYPE_ID)) {
            val fieldId = p.<FieldTypeId>get(RecordConstants.SearchParams.FIELD_TYPE_ID);
            // level 2 = subfield
            if (fieldId.getLevel() != 2) {
                throw new UnsupportedOperationException("We only support search by FieldTypeId with LEVEL_SUBFIELD");
            }

            // The condition uses the parent field type's code, so the parent must be non-null for
            // a level 2 id or requireNonNull throws.
            sq.where().and().eq("cis_pol", Objects.requireNonNull(fieldId.getParent()).getCode());
        }

        if (p.hasNotNull(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND)) {
            // A present but empty fond list returns false before an IN condition over an empty
            // list is built.
            if (!p.hasLength(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND)) return false;
            sq.where().and().in("cis_fond", getListOfIds(p.get(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND)));
        }

        // True tells the base class that the query was filled and can be run.
        return true;
    }
}
