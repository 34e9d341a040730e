/*
 * Turns the constraints that apply to a reference field of a record being edited into search
 * restrictions. create asks the ReferenceConstraintsResolver for the constraints, maps each one
 * through constraintToRestriction and drops the null results, so the caller gets an unmodifiable
 * list that holds only restrictions which narrow the search. Fond constraints are widened through
 * the expander function. Record-target and record-origin constraints load their search field
 * through the loader. An active-record constraint uses the departments from the accessor.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.detail.constraints.ActiveRecord;
import cz.sollania.portaro.record.detail.constraints.AllowConstraint;
import cz.sollania.portaro.record.detail.constraints.ForbidConstraint;
import cz.sollania.portaro.record.detail.constraints.HavingAnyOfRecordOrigin;
import cz.sollania.portaro.record.detail.constraints.HavingAnyOfRecordTarget;
import cz.sollania.portaro.record.detail.constraints.HavingFond;
import cz.sollania.portaro.record.detail.constraints.RecordConstraint;
import cz.sollania.portaro.record.detail.constraints.ReferenceConstraintsResolver;
import cz.sollania.portaro.record.detail.constraints.RestrictionConstraint;
import cz.sollania.portaro.record.detail.spec.RecordIdFieldTypeId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.restriction.FalseRestriction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.TrueRestriction;
import cz.sollania.portaro.search.restriction.matcher.In;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordConstraintsSearchRestrictionConstructor {

    @NonNull private final ReferenceConstraintsResolver referenceConstraintsResolver;
    /**
     * Maps a fond to the list of fonds a HavingFond constraint searches within; only this function
     * decides what that list contains.
     */
    @NonNull private final Function<Fond, List<Fond>> historicallyAssignableFondsExpander;
    /**
     * Loader handed to FieldTypeSearchField.loadOfLink and loadOfOrigin to get the search field
     * for a constraint's reference field type.
     */
    @NonNull private final ByIdLoadable<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;

    /**
     * The context department is only passed on to the resolver; when the resolver returns no
     * constraints, the result is an empty list.
     */
    public List<Restriction<? extends SearchField>> create(@NonNull Record currentEditedRecord, @NonNull RecordIdFieldTypeId recordIdFieldTypeId, Department ctx) {
        var constraints = referenceConstraintsResolver.resolve(currentEditedRecord, recordIdFieldTypeId, ctx);
        return constraints.constraints()
                .stream()
                .map(this::constraintToRestriction)
                .filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableList());
    }

    @Nullable
    private Restriction<? extends SearchField> constraintToRestriction(RecordConstraint constraint) {
        // Pattern switch over the constraint's runtime type; a type without a case reaches
        // default, and the whole create call then fails with IllegalArgumentException.
        var restriction = switch (constraint) {
            case HavingFond c -> {
                List<Fond> loadableFonds = historicallyAssignableFondsExpander.apply(c.fond());
                yield new Term(RecordConstants.SearchFields.FOND, new In<>(loadableFonds));
            }
            // An active record is expressed as its department being any of the departments the
            // accessor returns.
            case ActiveRecord c -> new Term(StaticSearchFields.DEPARTMENT, new In<>(departmentAccessor.getAll()));
            // Target and origin constraints differ only in which search field of the reference
            // field type is matched against the acceptable records.
            case HavingAnyOfRecordTarget c -> new Term(
                    FieldTypeSearchField.loadOfLink(c.refFieldTypeId(), fieldTypeSearchFieldLoader),
                    new In<>(c.acceptableRecords())
            );
            case HavingAnyOfRecordOrigin c -> new Term(
                    FieldTypeSearchField.loadOfOrigin(c.refFieldTypeId(), fieldTypeSearchFieldLoader),
                    new In<>(c.acceptableRecords())
            );
            case RestrictionConstraint c -> c.restriction();

            // A forbidding constraint becomes an always-false restriction and is kept, so a search
            // combining it matches nothing; an allowing one becomes always-true and is removed
            // below.
            case ForbidConstraint c -> FalseRestriction.create();
            case AllowConstraint c -> TrueRestriction.create();
            default -> throw new IllegalArgumentException("Unknown constraint type: " + constraint.getClass().getName());
        };
        if (restriction instanceof TrueRestriction) {
            // a restriction matching everything is left out
            return null;
        }
        return restriction;
    }
}
