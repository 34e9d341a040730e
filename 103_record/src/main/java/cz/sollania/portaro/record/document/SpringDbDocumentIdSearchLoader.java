/*
 * Builds one SQL query that returns distinct record ids found through their holdings, ordered by
 * sorting_key, from a parameter map where each filter is added only when its parameter is set.
 * Name, author, ISBN, publisher and year filters test record_key rows with EXISTS subqueries.
 * Prefix filters join extra record_key rows, and field value filters test record_field rows.
 * fillQuery returns false when a parameter can match nothing, such as an invalid ISBN, an
 * over-long prefix or an empty id list. Otherwise it finishes with the draft, discarded and
 * deleted exclusions.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordKeyType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.GtEq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.Lt;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.UUID;
import java.util.function.Consumer;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.AS;
import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.db.QueryUtils.upper;
import static cz.sollania.portaro.commons.db.QueryUtils.withoutIndexString;

/**
 * Searches document record ids through their holdings (record_holding), sorted by sorting_key, with each filter added
 * only when its parameter is present. Drafts, deleted records and discarded or deleted holdings are skipped by default.
 */
public class SpringDbDocumentIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

    public SpringDbDocumentIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        // Each row's id column is read as a UUID. The distinct flag is set together with
        // selectDistinct below, so a record reached through three holdings comes back once.
        super(jdbcTemplate, queryFactory, "record", "id", new SelectedColumnRowMapper<UUID>(UUID.class, "id"));
        setDistinct(true);
    }

    @Override
    protected void select(@NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        // Distinct because the holding join yields one row per holding; sorting_key is selected so it can be ordered on.
        sq.selectDistinct(TC("record", "id"), TC("record", "sorting_key"));
    }

    @Override
    protected boolean fillQuery(boolean forCount, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        // Each record row is joined to its holding rows, which the department and holding-state
        // filters below test.
        sq.from("record");
        sq.joins().add("record_holding", COLSEQ(TC("record", "id"), TC("record_holding", "record_id")));

        if (p.hasNotNull(RecordConstants.SearchParams.RECORD_RELATED_RECORD)) {
            // Keeps records that have a kat1_7 row pointing from them to the given related record.
            UUID relatedRecordId = p.get(RecordConstants.SearchParams.RECORD_RELATED_RECORD).id().id();
            sq.where().and().exists(sub -> sub.select(TC("kat1_7", "target_record_id")).from("kat1_7").where()
                    .eqRaw(TC("kat1_7", "source_record_id"), TC("record", "id"))
                    .and().eq(TC("kat1_7", "target_record_id"), relatedRecordId));
        }

        if (p.hasNotNull(CoreSearchParams.NAME)) {
            // Name, author, ISBN and publisher each need an exact record_key value of their key
            // type; see addKeyEquals.
            addKeyEquals(sq, RecordKeyType.ORIG_PRIMARY_NAME, p.get(CoreSearchParams.NAME));
        }
        if (p.hasNotNull(RecordConstants.SearchParams.AUTHOR)) {
            addKeyEquals(sq, RecordKeyType.ORIG_AUTHOR_NAME, p.get(RecordConstants.SearchParams.AUTHOR));
        }
        if (p.hasNotNull(RecordConstants.SearchParams.ISBN)) {
            // The input is matched by its core value against CORE_ISBN keys.
            String coreIsbn = new Isbn(p.get(RecordConstants.SearchParams.ISBN)).getCoreValue();
            if (coreIsbn == null) return false; // invalid isbn matches nothing
            addKeyEquals(sq, RecordKeyType.CORE_ISBN, coreIsbn);
        }
        if (p.hasNotNull(RecordConstants.SearchParams.PUBLISHER)) {
            addKeyEquals(sq, RecordKeyType.ORIG_PUBLISHER_NAME, p.get(RecordConstants.SearchParams.PUBLISHER));
        }

        if (p.hasNotNull(RecordConstants.SearchParams.PUBLICATION_YEAR)) {
            // A year matches when it lies inside the publication span: start year at or below it and end year at or above it.
            String year = String.valueOf(p.get(RecordConstants.SearchParams.PUBLICATION_YEAR));
            // The year is bound as a string and both subqueries must succeed, so a record lacking
            // either a start-year or an end-year key never matches. For example, year 2005 matches
            // start 1999 with end 2010.
            sq.where().and().exists(sub -> sub.select(TC("record_key", "record_id")).from("record_key").where()
                    .eqRaw(TC("record_key", "record_id"), TC("record", "id"))
                    .and().eq(TC("record_key", "name"), RecordKeyType.PUBLICATION_START_YEAR.getId())
                    .and().ltEq(TC("record_key", "val"), year));
            sq.where().and().exists(sub -> sub.select(TC("record_key", "record_id")).from("record_key").where()
                    .eqRaw(TC("record_key", "record_id"), TC("record", "id"))
                    .and().eq(TC("record_key", "name"), RecordKeyType.PUBLICATION_END_YEAR.getId())
                    .and().gtEq(TC("record_key", "val"), year));
        }

        if (p.hasNotNull(RecordConstants.SearchParams.PREFIX)) {
            String prefix = p.get(RecordConstants.SearchParams.PREFIX);
            // A prefix over 100 characters makes the whole search match nothing; 100 is also the
            // length passed to like below.
            if (prefix.length() > 100) return false;
            // The input is flattened with StringUtil.flatString and upper-cased before it is
            // compared with FLAT_PRIMARY_NAME key values. Because this is a join rather than
            // EXISTS, several matching keys give several rows, which the distinct select folds
            // into one.
            sq.joins().add(AS("record_key", "prefix"), new Brackets(sq)
                    .eqRaw(TC("record", "id"), TC("prefix", "record_id"))
                    .and().eq(TC("prefix", "name"), RecordKeyType.FLAT_PRIMARY_NAME.getId())
                    .and().like(TC("prefix", "val"), StringUtil.flatString(prefix).toUpperCase(), false, true, 100)
                    .toString());
        }

        if (p.hasNotNull(RecordConstants.SearchParams.DIACRITICAL_PREFIX)) {
            // as the prefix, with its diacritics kept: matched upper-cased against the original name (as the authority search)
            String prefix = p.get(RecordConstants.SearchParams.DIACRITICAL_PREFIX);
            // Same 100-character cutoff as the plain prefix.
            if (prefix.length() > 100) return false;
            // The diaPrefix alias keeps this join apart from the plain prefix join, so both
            // filters can apply to one search.
            sq.joins().add(AS("record_key", "diaPrefix"), new Brackets(sq)
                    .eqRaw(TC("record", "id"), TC("diaPrefix", "record_id"))
                    .and().eq(TC("diaPrefix", "name"), RecordKeyType.ORIG_PRIMARY_NAME.getId())
                    .and().like(upper(TC("diaPrefix", "val")), prefix.toUpperCase(), false, true, 100)
                    .toString());
        }

        if (p.hasNotNull(RecordConstants.SearchParams.RECORD_FIELD_VALUE_RESTRICTION)) {
            // the field values records are looked up by (e.g. a linked authority by its entry field's value)
            for (Restriction<? extends FieldTypeSearchField> item : p.get(RecordConstants.SearchParams.RECORD_FIELD_VALUE_RESTRICTION).getItems()) {
                // Only Term items on a field's value are used; any other restriction or subject in
                // the list is skipped without narrowing the search.
                if (item instanceof Term<? extends FieldTypeSearchField> term && term.field().subject() == FieldTypeSearchField.Subject.VALUE) {
                    FieldTypeId fieldTypeId = term.field().fieldType().getFieldTypeId();
                    // a date field (e.g. the day of a day record) holds its value in date_value, where the asked days and spans are compared
                    boolean date = term.field().physicalIndexedValueDatatype().equals(CoreConstants.Datatype.DATE);
                    // Eq comes first and has no date guard, so it compares text_value even on a
                    // date field. In, GtEq and Lt apply only to date fields and compare
                    // date_value. Any other matcher, or a range on a non-date field, is ignored.
                    switch (term.matcher()) {
                        case Eq<?> eq -> addFieldValueCondition(sq, fieldTypeId, where -> where.eq(TC("record_field", "text_value"), String.valueOf(eq.value())));
                        case In<?> in when date -> addFieldValueCondition(sq, fieldTypeId, where -> where.in(TC("record_field", "date_value"), in.value()));
                        case GtEq<?> gtEq when date -> addFieldValueCondition(sq, fieldTypeId, where -> where.gtEq(TC("record_field", "date_value"), gtEq.getValue()));
                        case Lt<?> lt when date -> addFieldValueCondition(sq, fieldTypeId, where -> where.lt(TC("record_field", "date_value"), lt.getValue()));
                        default -> { }
                    }
                }
            }
        }

        if (p.hasNotNull(RecordConstants.SearchParams.RECORD)) {
            // the records asked for (e.g. the record a field links to, counted by the record editor's constraint check)
            if (!p.hasLength(RecordConstants.SearchParams.RECORD)) return false;
            sq.where().and().in(TC("record", "id"), p.get(RecordConstants.SearchParams.RECORD));
        }
        // An empty exclusion list adds nothing, unlike an empty RECORD or FOND list, which matches
        // nothing.
        if (p.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD)) {
            sq.where().and().notIn(TC("record", "id"), p.get(RecordConstants.SearchParams.EXCLUDED_RECORD));
        }
        if (p.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS)) {
            sq.where().and().notIn(TC("record", "record_status_id"), ListUtil.getListOfIds(p.get(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS)));
        }

        if (p.hasNotNull(RecordConstants.SearchParams.FOND)) {
            // A present but empty fond list matches nothing.
            if (!p.hasLength(RecordConstants.SearchParams.FOND)) return false;
            sq.where().and().in(TC("record", "fk_fond"), ListUtil.getListOfIds(p.get(RecordConstants.SearchParams.FOND)));
        }

        if (p.hasNotNull(CoreSearchParams.DEPARTMENT)) {
            // As with fonds, a present but empty department list matches nothing.
            if (!p.hasLength(CoreSearchParams.DEPARTMENT)) return false;
            // The callers give the departments already in their scope (subtree, family, all).
            sq.where().and().in(TC("record_holding", "department_id"), ListUtil.getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        // Each of the three exclusions applies when its include flag is missing or false. A caller
        // must set the flag to true to see drafts (no activation event), discarded holdings, or
        // deleted records and holdings.
        if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DRAFT)) {
            sq.where().and().isNotNull(TC("record", "activation_event_id"));
        }
        if (p.isEmptyOrFalse(RecordConstants.SearchParams.INCLUDE_EXCLUDED)) {
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")));
        }
        if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DELETED)) {
            // Deleted means that either the record or the holding carries a deletion event; both
            // must be null for a row to stay.
            sq.where().and().isNull(withoutIndexString(TC("record", "deletion_event_id")));
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")));
        }

        // True means the built query is to be run; each early false above means no record can
        // match.
        return true;
    }

    private void addKeyEquals(@NonNull SelectQuery sq, @NonNull RecordKeyType keyType, @NonNull String value) {
        // Each call adds its own EXISTS subquery, so several key filters must all match, each
        // possibly on a different record_key row.
        sq.where().and().exists(sub -> sub.select(TC("record_key", "record_id")).from("record_key").where()
                .eqRaw(TC("record_key", "record_id"), TC("record", "id"))
                .and().eq(TC("record_key", "name"), keyType.getId())
                .and().eq(TC("record_key", "val"), value));
    }

    private void addFieldValueCondition(@NonNull SelectQuery sq, @NonNull FieldTypeId fieldTypeId, @NonNull Consumer<Brackets> valueCondition) {
        // Top-level field types have no subfield code, so subfieldCode is null for them; deeper
        // field types use the code of their subfield level.
        String subfieldCode = fieldTypeId.getLevel() > FieldTypeId.LEVEL_TOPFIELD ? fieldTypeId.getOfLevel(FieldTypeId.LEVEL_SUBFIELD).getCode() : null;
        // The subquery ties a record_field row to the record, its top-level field code and its
        // subfield code. It ends with an open and() so the consumer appends the value condition,
        // e.g. text_value = 'x' or date_value >= a day.
        sq.where().and().exists(sub -> valueCondition.accept(sub.select(TC("record_field", "record_id")).from("record_field").where()
                .eqRaw(TC("record_field", "record_id"), TC("record", "id"))
                .and().eq(TC("record_field", "field_code"), fieldTypeId.getOfLevel(FieldTypeId.LEVEL_TOPFIELD).value())
                .and().eq(TC("record_field", "subfield_code"), subfieldCode)
                .and()));
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams p) {
        // This method returns ascending sorting_key whatever customSorting holds.
        return Sorting.ofAsc(TC("record", "sorting_key"));
    }
}
