/*
 * Loads legacy field rows for a set of record specs with a single SQL query. fillQuery builds a
 * UNION ALL over the kat1_1 and kataut_1 tables, filters each branch by the same spec condition,
 * and tags each branch with its own field number prefix constant; LegacyRecordFieldEntityRowMapper
 * then maps the rows. Whole-record specs become an IN list on record_id, and field-level specs
 * become OR groups keyed by record and top field number. During one addRecordSpecCondition call,
 * the helper methods share a set of QueriedCondition values so the same record and top field are
 * not added twice.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.collection.ListCutter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.FieldSpec;
import cz.sollania.portaro.record.detail.spec.FieldedRecordSpec;
import cz.sollania.portaro.record.detail.spec.FieldgroupId;
import cz.sollania.portaro.record.detail.spec.RecordIdentifierRecordMatcher;
import cz.sollania.portaro.record.detail.spec.RecordSpec;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.spec.WholeRecordSpec;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import jakarta.validation.constraints.NotEmpty;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.util.Assert;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.db.QueryUtils.VALUE_AS;
import static cz.sollania.portaro.commons.util.ObjectUtil.cast;
import static cz.sollania.portaro.record.detail.FieldTypeId.NEW_AUTHORITY_NUMBER_PREFIX;
import static cz.sollania.portaro.record.detail.FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX;

@Slf4j
@AllArgsConstructor
public class LegacyRecordFieldEntityLoader implements RecordFieldLoader<LegacyRecordFieldEntity> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public List<LegacyRecordFieldEntity> getAll(@NonNull RecordSpecSet specs) {
        // An empty set returns an empty list without building a query or touching the database, so
        // fillQuery never receives an empty collection from here.
        if (specs.isEmpty()) {
            return List.of();
        }
        SelectQuery sq = queryFactory.newSelectQuery();
        fillQuery(sq, specs.specs());
        // The query runs inside TimeMeter.measureAndLog with two durations, 10 ms and 100 ms. The
        // log description is passed as a supplier, so the spec list is formatted only if TimeMeter
        // calls it.
        return TimeMeter.measureAndLog(
                () -> jdbcTemplate.query(sq.getSql(), sq.getParamMap(), createResultSetExtractor()),
                log, () -> "Load legacy record field entities (%s specs: %s)".formatted(specs.size(), specs),
                Duration.ofMillis(10), Duration.ofMillis(100)
        );
    }

    /**
     * Both branches select the same nine columns in the same order, which UNION ALL needs to line
     * the rows up. The constant field_number_prefix column is the only selected value that shows
     * which table a row came from.
     */
    protected void fillQuery(@NonNull SelectQuery sq, @NotEmpty @NonNull Collection<? extends RecordSpec> specs) {
        // The capacity of 2 matches the two union branches added below.
        List<SelectQuery> unionSubqueries = new ArrayList<>(2);
        if (!specs.isEmpty()) {
            SelectQuery subquery = queryFactory.newSelectQuery();
            subquery.select(
                    TC("kat1_1", "id"),
                    TC("kat1_1", "record_id"),
                    VALUE_AS(NEW_DOCUMENT_NUMBER_PREFIX, "field_number_prefix"),
                    TC("kat1_1", "cis_pol"),
                    TC("kat1_1", "poradi_pole"),
                    TC("kat1_1", "indik"),
                    TC("kat1_1", "obsah"),
                    TC("kat1_1", "datcas"),
                    TC("kat1_1", "fk_uziv")
            );
            subquery.from("kat1_1");
            // The record spec condition is built inside its own bracket group under where().and(),
            // so the OR groups added for individual fields stay together.
            addRecordSpecCondition(subquery.where().and().brackets(), specs, TC("kat1_1", "record_id"), TC("kat1_1", "cis_pol"), TC("kat1_1", "poradi_pole"));
            unionSubqueries.add(subquery);
        }
        if (!specs.isEmpty()) {
            SelectQuery subquery = queryFactory.newSelectQuery();
            subquery.select(
                    TC("kataut_1", "id"),
                    TC("kataut_1", "record_id"),
                    VALUE_AS(NEW_AUTHORITY_NUMBER_PREFIX, "field_number_prefix"),
                    TC("kataut_1", "cis_pol"),
                    TC("kataut_1", "poradi_pole"),
                    TC("kataut_1", "indik"),
                    TC("kataut_1", "obsah"),
                    TC("kataut_1", "datcas"),
                    TC("kataut_1", "fk_uziv")
            );
            subquery.from("kataut_1");
            // This repeats the kat1_1 condition with the kataut_1 column names, so a spec matches
            // rows in either table.
            addRecordSpecCondition(subquery.where().and().brackets(), specs, TC("kataut_1", "record_id"), TC("kataut_1", "cis_pol"), TC("kataut_1", "poradi_pole"));
            unionSubqueries.add(subquery);
        }
        // UNION ALL keeps every row from both branches under the alias combined and does not
        // remove duplicates.
        sq.fromUnionAll(unionSubqueries, "combined");
    }

    /**
     * Splits the specs by kind. Whole-record specs add one IN condition on the record column.
     * Fielded specs add one OR group per distinct record and top field, or per record, top field
     * and repetition for parent-field ids. The cutter works on a copy built by ofCopyOf, and each
     * cutCastable call takes out the specs of one type.
     */
    private void addRecordSpecCondition(Brackets brackets, Collection<? extends RecordSpec> recordIdSpecs, String recordIdentifierColumn, String fieldCodeColumn, String fieldIndexColumn) {
        ListCutter<RecordSpec> specsCutter = ListCutter.ofCopyOf(recordIdSpecs);
        List<WholeRecordSpec> wholeRecordSpecs = specsCutter.cutCastable(WholeRecordSpec.class);
        if (!wholeRecordSpecs.isEmpty()) {
            // Example: three WholeRecordSpec entries give one IN condition on the record column
            // holding their three existing record ids.
            brackets.in(recordIdentifierColumn, ListUtil.convertStrict(wholeRecordSpecs, WholeRecordSpec::existingRecordId));
        }
        List<FieldedRecordSpec> fieldedRecordSpecs = specsCutter.cutCastable(FieldedRecordSpec.class);
        // The set is created per call and shared by both helper methods, so deduplication covers
        // all fielded specs of this one condition.
        Set<QueriedCondition> queriedConditions = new HashSet<>();
        for (FieldedRecordSpec recordSpec : fieldedRecordSpecs) {
            for (FieldSpec fieldSpec : recordSpec.existingFields()) {
                // The cast sits inside the field loop, so a fielded spec with no existing fields
                // adds no condition and its matcher is never checked. Any matcher that is not a
                // RecordIdentifierRecordMatcher fails with the supplied message.
                RecordIdentifierRecordMatcher recordMatcher = cast(recordSpec.recordMatcher(), RecordIdentifierRecordMatcher.class, () -> "recordMatcher must be of type %s, other variant is not supported in legacy record field loader".formatted(RecordIdentifierRecordMatcher.class.getSimpleName()));
                fillFieldSpecBrackets(brackets, fieldSpec, recordIdentifierColumn, recordMatcher.recordIdFondPair().id().id(), fieldCodeColumn, fieldIndexColumn, queriedConditions);
            }
        }
        // Called after both cuts, so any spec that is neither a WholeRecordSpec nor a
        // FieldedRecordSpec is still left in the cutter when assertEmpty checks it.
        specsCutter.assertEmpty();
    }

    /**
     * A field spec may carry a field type id, a fieldgroup id, or both. Each one adds a top-field
     * condition, and the shared set collapses repeats. The field type condition is added first, so
     * a parent-field condition for the same top field in the same spec is skipped.
     */
    private void fillFieldSpecBrackets(Brackets brackets, FieldSpec fieldSpec, String recordIdentifierColumn, UUID recordIdentifierValue, String fieldCodeColumn, String fieldIndexColumn, Set<QueriedCondition> queriedConditions) {
        if (fieldSpec.fieldTypeId() != null) {
            addFieldTypeIdCondition(brackets, recordIdentifierColumn, recordIdentifierValue, fieldCodeColumn, queriedConditions, fieldSpec.fieldTypeId());
        }
        if (fieldSpec.isFieldgroupIdSpecified()) {
            FieldgroupId fieldgroupId = fieldSpec.existingFieldgroupId();
            addFieldTypeIdCondition(brackets, recordIdentifierColumn, recordIdentifierValue, fieldCodeColumn, queriedConditions, fieldgroupId.fieldTypeId());
            if (fieldgroupId.hasParentFieldId()) {
                // Only a fieldgroup with a parent field id narrows the match to one repetition of
                // the top field.
                addParentFieldIdCondition(brackets, recordIdentifierColumn, recordIdentifierValue, fieldCodeColumn, fieldIndexColumn, queriedConditions, fieldgroupId.existingParentFieldId());
            }
        }
    }

    private static void addFieldTypeIdCondition(Brackets brackets, String recordIdentifierColumn, UUID recordIdentifierValue, String fieldCodeColumn, Set<QueriedCondition> queriedConditions, @NonNull FieldTypeId fieldTypeId) {
        // Legacy rows are stored per top field. A level-1 id is used as is, and a level-2 id is
        // replaced by its parent. Example: a level-3 id reaches the default branch and throws
        // IllegalStateException.
        FieldTypeId topfieldTypeId = switch (fieldTypeId.getLevel()) {
            case 1 -> fieldTypeId;
            case 2 -> fieldTypeId.existingParent();
            default -> throw new IllegalStateException("fieldSpec.specificFieldTypeId must be of level %s, other variant is not supported (fieldSpec.fieldTypeId=%s, level=%s)".formatted(2, fieldTypeId, fieldTypeId.getLevel()));
        };
        int topfieldNumber = FieldHelper.fieldCodeToNumber(topfieldTypeId.getCode());
        QueriedCondition queriedCondition = new QueriedCondition(recordIdentifierColumn, recordIdentifierValue, fieldCodeColumn, topfieldNumber);
        // Set.add returns false for an equal record, so a second spec for the same record and top
        // field number adds no OR group.
        if (queriedConditions.add(queriedCondition)) {
            Brackets fieldBrackets = brackets.or().brackets();
            fieldBrackets
                    .and().eq(recordIdentifierColumn, recordIdentifierValue)
                    .and().eq(fieldCodeColumn, topfieldNumber);
        }
    }

    /**
     * Adds a condition for one repetition of a top field. It only checks the shared set and does
     * not add to it, so a later field-type condition for the same top field can still add a
     * broader OR group.
     */
    private static void addParentFieldIdCondition(Brackets brackets, String recordIdentifierColumn, UUID recordIdentifierValue, String fieldCodeColumn, String fieldIndexColumn, Set<QueriedCondition> queriedConditions, @NonNull FieldId parentFieldId) {
        // Only top-level parent field ids are accepted, because the condition compares them
        // directly with the top field code and index columns.
        Assert.state(parentFieldId.getLevel() == 1, () -> "fieldSpec.fieldgroupId.parentFieldId must be of level %s, other variant is not supported".formatted(1));
        String topfieldCode = parentFieldId.getCode();
        int topfieldNumber = FieldHelper.fieldCodeToNumber(topfieldCode);
        // The repetition is compared with the field index column, poradi_pole in both tables.
        int topfieldIndex = parentFieldId.getRepetition();
        QueriedCondition queriedCondition = new QueriedCondition(recordIdentifierColumn, recordIdentifierValue, fieldCodeColumn, topfieldNumber);
        // If the whole top field of this record is already queried, the narrower repetition
        // condition would match nothing more, so it is skipped.
        if (!queriedConditions.contains(queriedCondition)) {
            // add top field condition if the top field wasn't already added
            Brackets fieldBrackets = brackets.or().brackets();
            fieldBrackets
                    .and().eq(recordIdentifierColumn, recordIdentifierValue)
                    .and().eq(fieldCodeColumn, topfieldNumber)
                    .and().eq(fieldIndexColumn, topfieldIndex);
        }
    }

    /**
     * A new extractor and row mapper are created for each query, and every row becomes one entity
     * in result order.
     */
    private ResultSetExtractor<List<LegacyRecordFieldEntity>> createResultSetExtractor() {
        return new RowMapperResultSetExtractor<>(new LegacyRecordFieldEntityRowMapper());
    }
    
    /**
     * Serves as the deduplication key in the shared set. Record equality compares all four
     * components, so the same record and top field number queried against different columns count
     * as different conditions.
     */
    private record QueriedCondition(@NonNull String recordIdentifierColumn, @NonNull UUID recordIdentifierValue, @NonNull String fieldCodeColumn, @NonNull Integer topfieldNumber) {
    }

}
