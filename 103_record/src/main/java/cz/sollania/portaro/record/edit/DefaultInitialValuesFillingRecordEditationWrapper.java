/*
 * Wraps a RecordEditation, forwarding its interface calls to the target, and creates fields whose
 * types carry default values when it is constructed. The constructor walks the target's top-level
 * subfield types. For each one that leads to a default through a chain of autonomous types, it
 * gets or creates the field. It then recurses into descendants that have a default anywhere below
 * them. Defaults are resolved per fond and department.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueCommandResolver;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.experimental.Delegate;

/**
 * {@link RecordEditation} obal, ktery 
 * v konstruktoru vytvari pole s poddefinovanou strukturou, pokud
 * 
 * <ul>
 * <li> polozka neexistuje </li>
 * <li> podpole su autonomni </li>
 * <li> podpole (anebo i nepriamo vnorene podpole) obsahuju vychozi hodnotu </li>
 * </ul>
 */
public class DefaultInitialValuesFillingRecordEditationWrapper implements RecordEditation {

    @NonNull
    @Delegate
    private final RecordEditation target;
	
    @NonNull
    private final RecordFieldEditor recordFieldEditor;

    @NonNull
    private final DefaultFieldValueCommandResolver defaultFieldValueCommandResolver;

    @NonNull
    private final Department ctx;

    @NonNull
    private final UserAuthentication currentAuth;

    

    public DefaultInitialValuesFillingRecordEditationWrapper(
		@NonNull RecordEditation target,
		@NonNull RecordFieldEditor recordFieldEditor,
        @NonNull DefaultFieldValueCommandResolver defaultFieldValueCommandResolver,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
	) {
	
		this.target = target;
		this.recordFieldEditor = recordFieldEditor;
        this.defaultFieldValueCommandResolver = defaultFieldValueCommandResolver;
        this.ctx = ctx;
        this.currentAuth = currentAuth;
		// Must stay after every assignment, because the recursion reads target, ctx, currentAuth
		// and the resolver.
		createFieldsWithInitialValues(target.getSubfieldTypes());
	}

    private void createFieldsWithInitialValues(List<? extends EditableFieldType<?>> subfieldTypesOfTarget) {
        for(EditableFieldType<?> fieldType: subfieldTypesOfTarget) {
            // At the top level a type qualifies only if it is autonomous and either has a default
            // or has a descendant reachable through autonomous types that has one.
            if (hasInitialAutonomousNested(fieldType))
                createFieldAndAllInitialSubfields(fieldType);
        }

    }

    private void createFieldAndAllInitialSubfields(EditableFieldType<?> fieldType) {
        // Addresses the field with the first index at every level, reuses an existing field,
        // creates missing parents, and fills initial values for this department and user.
        FieldCreationCommand cmd = FieldCreationCommand.of(target.getRecord().idFondPair(), fieldType.getFieldTypeId().toFieldIdWithAllFirstIndices())
            .reuseExisting().createMissingHierarchy().initialValueCreating(ctx, currentAuth);
        recordFieldEditor.getOrCreateField(target, cmd);

        // Autonomy is not checked here. A subfield is created when it, or any descendant at any
        // depth, has a default.
        for (EditableFieldType<?> subfieldType: fieldType.getSubfieldTypes())   
            if (hasInitialNested(subfieldType))
                createFieldAndAllInitialSubfields(subfieldType);
    }

    private boolean isAnyInitialAutonomousNested(Collection<? extends EditableFieldType<?>> subfieldTypes) {
        return subfieldTypes.stream().anyMatch(this::hasInitialAutonomousNested);
    }

    private boolean hasInitialAutonomousNested(EditableFieldType<?> subfieldType) {
        // A non-autonomous type ends the search even when its descendants have defaults.
        if (!subfieldType.isAutonomous())
            return false;
        if (hasInitial(subfieldType))
            return true;
        return isAnyInitialAutonomousNested(subfieldType.getSubfieldTypes());
    }

    private boolean isAnyInitialNested(Collection<? extends EditableFieldType<?>> subfieldTypes) {
        return subfieldTypes.stream().anyMatch(this::hasInitialNested);
    }

    private boolean hasInitialNested(EditableFieldType<?> subfieldType) {
        if (hasInitial(subfieldType))
            return true;
        return isAnyInitialNested(subfieldType.getSubfieldTypes());
    }
    
    private boolean hasInitial(EditableFieldType<?> subfieldType) {
        return defaultFieldValueCommandResolver.hasDefault(subfieldType.getFieldTypeId(), target.getFond(), ctx);
    }

    @Override
    public String toString() {
        // getId is forwarded to the target, so this shows the wrapped editation's id.
        return "RecordEditation(" + getId() + " (wrapper))";
    }

}
