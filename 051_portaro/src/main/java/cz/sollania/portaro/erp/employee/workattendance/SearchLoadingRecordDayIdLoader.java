/*
 * Finds IDs of day records by running a record search rooted in the day fond and restricted on
 * that fond's entry field. Both load variants build a restriction on the date field and pass it to
 * the shared search helper. The helper wraps the fond and the restriction into static search
 * params for the contextual search function. The day fond is taken from its provider on each call,
 * once for the root fond and once for resolving the date field.
 */
package cz.sollania.portaro.erp.employee.workattendance;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.load.RecordDayIdLoader;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.search.ContextualSearchFunction;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Junction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.GtEq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.Lt;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Loads IDs of the day records: records of the day fond whose entry field (the day's date) falls
 * into the asked days.
 */
@RequiredArgsConstructor
public class SearchLoadingRecordDayIdLoader implements RecordDayIdLoader {

    @NonNull private final ContextualSearchFunction<Department, List<UUID>> recordIdSearchFunction;
    @NonNull private final Provider<@NonNull Fond> dayFondProvider;
    @NonNull private final ByIdLoadable<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;

    @Override
    public List<UUID> load(@NonNull Instant inclusiveFrom, @NonNull Instant exclusiveTo, @NonNull Department ctx) {
        // Resolved once so both terms of the half-open range compare the same field, e.g. from
        // midnight to the next midnight matches records of that one day only, and a record exactly
        // at the second midnight is left out by Lt.
        FieldTypeSearchField dateField = dateField();
        return search(new Conjunction<FieldTypeSearchField>(List.of(
                new Term<>(dateField, new GtEq<>(inclusiveFrom)),
                new Term<>(dateField, new Lt<>(exclusiveTo))
        )), ctx);
    }

    @Override
    public List<UUID> load(@NonNull Collection<LocalDate> dates, @NonNull Department ctx) {
        // An empty date collection returns an empty list without running any search.
        if (dates.isEmpty()) {
            return List.of();
        }
        return search(new Conjunction<FieldTypeSearchField>(List.of(new Term<>(dateField(), new In<>(dates)))), ctx);
    }

    private List<UUID> search(Junction<FieldTypeSearchField> restriction, Department ctx) {
        return recordIdSearchFunction.getOn(StaticParamsModifier.of(
                RecordConstants.SearchParams.ROOT_FOND, List.of(dayFondProvider.get()),
                RecordConstants.SearchParams.RECORD_FIELD_VALUE_RESTRICTION, restriction
        ), ctx);
    }

    private FieldTypeSearchField dateField() {
        // Uses the day fond's entry field type config id, so the values compared are that fond's
        // entry field values.
        return FieldTypeSearchField.loadOfValue(dayFondProvider.get().existingEntryFieldTypeConfigId(), fieldTypeSearchFieldLoader);
    }
}
