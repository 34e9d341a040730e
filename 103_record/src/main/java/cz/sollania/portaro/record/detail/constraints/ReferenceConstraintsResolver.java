/*
 * Builds the list of constraints that apply to one reference field of a record being edited. It
 * looks up the field type under the edited record's fond and creates a single helper that holds
 * the loaders and the edited record. It then runs each of that field type's constraint resolvers
 * in turn against the field's record/fond pair. Each resolver's result is appended to the
 * constraints object.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.spec.RecordIdFieldTypeId;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.search.SearchingContextualRecordLoader;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"fieldTypesByFondLoader", "recordLoader", "searchingContextualDetailedRecordLoader", "fieldTypeSearchFieldLoader"})))
public class ReferenceConstraintsResolver {

    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;
    @NonNull
    private final IdAndIdsLoadable<Record, UUID> recordLoader;
    @NonNull
    private final SearchingContextualRecordLoader<Record> searchingContextualDetailedRecordLoader;
    @NonNull
    private final ByIdLoadable<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;

    
    public ReferenceRecordConstraints resolve(@NonNull Record currentEditedRecord, @NonNull RecordIdFieldTypeId recordIdFieldTypeId, @NonNull Department ctx) {
        
        var fond = currentEditedRecord.getFond();
        // The field type is found by the edited record's fond together with the field type id, and
        // THROW is the missing-field behaviour passed to that lookup.
        var fondedFieldType = fieldTypesByFondLoader.findByFondAndId(fond, recordIdFieldTypeId.fieldTypeId(), FieldTypesByFondLoader.WhenMissing.THROW);
        
        // One helper is built per call and shared by every constraint resolver of the loop below.
        var helper = createResolvingHelper(currentEditedRecord);
        
        // If the field type has no ref constraints, this empty object is what gets returned.
        var constraints = ReferenceRecordConstraints.empty();

        for(RecordConstraintResolver constraintDef : fondedFieldType.getRefConstraints()){
            var addedConstraint = resolveSingleConstraint(recordIdFieldTypeId, ctx, constraintDef, helper);
            // withAddedConstraint returns a new object instead of changing this one, so the result
            // must be reassigned. The order of constraints follows the order of getRefConstraints.
            constraints = constraints.withAddedConstraint(addedConstraint);
        }

        return constraints;
    }

    @NonNull
    private ConstraintsResolvingHelper createResolvingHelper(@NonNull Record currentEditedRecord) {
        return new ConstraintsResolvingHelper(recordLoader, searchingContextualDetailedRecordLoader, fieldTypeSearchFieldLoader, currentEditedRecord);
    }

    private static RecordConstraint resolveSingleConstraint(@NonNull RecordIdFieldTypeId recordIdFieldTypeId, @NonNull Department ctx, RecordConstraintResolver constraintDef, ConstraintsResolvingHelper helper) {
        try {
            // Resolvers receive the field's record id and fond pair. The edited record reaches
            // them only through the helper.
            return constraintDef.resolve(recordIdFieldTypeId.recordIdFondPair(), ctx, helper);
        } catch(Exception e){
            // Checked and unchecked exceptions are both wrapped, and the original is kept as the
            // cause. The message names the resolver through its toString and names the field, so
            // the failing definition can be found.
            throw new RuntimeException("Error resolving constraint "+constraintDef+" in "+recordIdFieldTypeId+": "+e.getMessage(), e);
        }
    }
    
}
