/*
 * Merges the field detail and holdings of one source record into an existing target record. The
 * source is copied, and a paired walk over both records feeds two checkers that validate the
 * source fields against the target's fond before anything is changed. The holdings of both records
 * are then unioned, and a target editation is opened with them. Fields are merged in three passes
 * keyed on each top field's transfer type: clear overwritten target fields, import source fields,
 * and clear delete-when-empty fields. The editation is saved only if modified, and failures after
 * validation are wrapped in RecordMergeException.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.TransferType;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.record.merge.detail.SourceFieldNotDefinedInTargetFondChecker;
import cz.sollania.portaro.record.merge.detail.SourceFieldTypeIsCompatibleWithTargetFieldTypeChecker;
import cz.sollania.portaro.record.traversal.ComparingRecordWalker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Default implementation of record detail merging.
 */
@Slf4j
@RequiredArgsConstructor
public class DefaultRecordDetailMerger implements RecordDetailMerger {

    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;

    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;

    @Override
    public void merge(RecordDetailMergeCommand command) {

        Record target = command.targetRecord();
        // Validation and import both read this copy, and the wrapped exception at the end reports
        // the copy as the source.
        Record source = command.sourceRecord().copy(); //source is not modified

        // Runs outside the try block, so validation exceptions reach the caller unwrapped rather
        // than as RecordMergeException.
        preprocessSourceAndValidate(target, source, command.ignoreTargetFondMissingFieldDefinition());

        try {
            // merge holdings
            List<Department> sourceHoldings = recordHoldingLoader.getAllByRecordId(source.getId()).stream().map(RecordHolding::getDepartment).toList();
            List<Department> targetHoldings = recordHoldingLoader.getAllByRecordId(target.getId()).stream().map(RecordHolding::getDepartment).toList();
            // The set removes departments that hold both records, relying on Department equality,
            // and loses list order. For example, source held by A and B and target by B and C
            // gives {A, B, C}.
            HashSet<Department> mergedHoldings = new HashSet<>(sourceHoldings);
            mergedHoldings.addAll(targetHoldings);

            // The editation of the existing target is opened with the merged holding list, and all
            // field passes below work on it.
            RecordEditation editation = recordEditationFactory.withHoldingsWithoutCtx(new ArrayList<>(mergedHoldings), command.ctx())
                    .ofExisting(target)
                    .build(command.currentAuth());

            // merge fields
            removeTargetFieldsThatWillBeRewritten(editation, source);
            // Runs after the clearing pass, so an overwritten field receives source content into a
            // target field already emptied of its subfields.
            importFields(editation, source);
            // Runs last, so it also sees fields just imported.
            removeTargetFieldsThatWereNotOverwritten(editation, source);

            // Saves only when the passes actually changed something.
            editation.saveIfModified(command.ctx(), command.currentAuth());

        } catch (Exception e) {
            // Wraps any failure from holding loading, the field passes or the save, together with
            // both records.
            throw new RecordMergeException(target, source, e);
        }

    }

    /**
     * Iterates over source and target, to find fields that may not be transferred.
     * Throws exceptions when some property is not satisfying merge requirements.
     */
    private void preprocessSourceAndValidate(@NonNull Record target, @NonNull Record source, Boolean ignoreTargetFondMissingFieldDefinition) {

        // The ignore flag is passed only to the fond-definition checker, so type compatibility is
        // always checked.
        SourceFieldNotDefinedInTargetFondChecker sourceFieldNotDefinedInTargetFondChecker = new SourceFieldNotDefinedInTargetFondChecker(fieldTypesByFondLoader, ignoreTargetFondMissingFieldDefinition);
        SourceFieldTypeIsCompatibleWithTargetFieldTypeChecker fieldTypeCompatibilityChecker = new SourceFieldTypeIsCompatibleWithTargetFieldTypeChecker(fieldTypesByFondLoader);

        HashSet<EditableFieldType<?>> ignoredSourceFieldTypes = new HashSet<>();

        // Only source fields are being transferred, so pairs with no source field (target-only
        // fields) are skipped; tgtField may still be null when the target has no counterpart.
        ComparingRecordWalker.walk(source, target, (ctx, srcField, tgtField) -> {
            if (srcField == null) {
                return;
            }

            // Top-level fields have no parent in the walk context, so the parent falls back to the
            // source record's detail.
            FieldContainer srcFieldParent = Objects.requireNonNullElse(ctx.getLeftFieldParent(), source.getDetail());
            sourceFieldNotDefinedInTargetFondChecker.add(srcFieldParent, srcField, target.getFond());
            fieldTypeCompatibilityChecker.add(srcField, target, tgtField);
        });

        // Both checks run once, after the walk has fed each checker every source field.
        sourceFieldNotDefinedInTargetFondChecker.ensureNoSourceFieldIsUndefinedInTargetFond(source, target, ignoredSourceFieldTypes);
        fieldTypeCompatibilityChecker.assertTargetGenerationTypeIsCompatibleWithSource(source, target, ignoredSourceFieldTypes);
    }

    /**
     * Removes all fields that will be overwritten with source values.
     */
    private void removeTargetFieldsThatWillBeRewritten(RecordEditation editation, Record source) {
        // Only target top fields whose type transfers by OVERWRITE are considered here.
        editation.streamFields().filter(topfield -> {
            TransferType transferType = topfield.getType().getTransferType();
            return transferType.equals(TransferType.OVERWRITE);
        }).forEach(overwritableTopfield -> {

            // Looks up source top fields by the target field's code, so all repetitions of that
            // code count.
            List<Field<?>> sourceOverwrittableTopfields = source.getFields(overwritableTopfield.getCode());

            // A source field with no autonomous value leaves the target content in place. For
            // example, an empty source field of the same code keeps the target's subfields.
            boolean anySourceOverwritableTopfieldContainsAutonomousValue = sourceOverwrittableTopfields.stream().anyMatch(Field::hasAutonomousValue);

            if (anySourceOverwritableTopfieldContainsAutonomousValue) {
                // Removes the children but keeps the top field itself, so overwriteField can reuse
                // it by repetition.
                overwritableTopfield.removeAll(overwritableTopfield.getFields());
            }
        });
    }

    private void importFields(RecordEditation editation, Record source ) {
        source.streamFields().forEach(sourceTopfield -> {

            TransferType transferType = sourceTopfield.getType().getTransferType();

            // Transfer types other than OVERWRITE and ADD are not imported.
            switch (transferType) {
                case OVERWRITE -> overwriteField(editation, sourceTopfield);
                case ADD -> addField(editation, sourceTopfield);
                default -> {}
            }
        });
    }

    private void removeTargetFieldsThatWereNotOverwritten(RecordEditation editation, Record source) {
        editation.streamFields().filter(targetTopfield -> {
            TransferType transferType = targetTopfield.getType().getTransferType();
            // Only target fields whose type is DELETE_WHEN_EMPTY can be cleared here.
            boolean shouldBeDeletedWhenSourceFieldIsEmpty =  transferType.equals(TransferType.DELETE_WHEN_EMPTY);
            if (!shouldBeDeletedWhenSourceFieldIsEmpty) {
                return false;
            }

            // allMatch is true on an empty stream, so a target field is also cleared when the
            // source has no field of that type at all.
            boolean allSourceFieldsAreEmpty = source.getDetail().streamFields(By.type(targetTopfield.getType())).allMatch(Field::isEmpty);
            return allSourceFieldsAreEmpty;
        }).forEach(FieldContainer::clear);
    }

    private void overwriteField(RecordEditation editation, Field<?> sourceTopfield) {
        // Target fields are matched by field type, and the right one is then chosen by repetition.
        List<Field<?>> sameNumberTargetTopfields = editation.getFields(By.type(sourceTopfield.getType()));

        Field<?> targetTopfield;
        // With no target field of this type, a new empty field is appended at the end.
        if (sameNumberTargetTopfields.isEmpty()) {
            targetTopfield = editation.createField(EmptyFieldCreation.toEnd(sourceTopfield.getType().getFieldTypeId()));
        } else {
            // Looks for the target field with the same repetition. For example, source repetition
            // 2 against target repetitions 1 and 3 finds none, so a new field is created at
            // repetition 2.
            Optional<Field<?>> fieldWithThisIndex = sameNumberTargetTopfields.stream().filter(sameNumberTargetTopfield ->
                    sameNumberTargetTopfield.getRepetition() == sourceTopfield.getRepetition()
            ).findAny();
            if (fieldWithThisIndex.isPresent()) {
                targetTopfield = fieldWithThisIndex.get();
            } else {
                targetTopfield = editation.createField(EmptyFieldCreation.to(sourceTopfield.getType().getFieldTypeId(), sourceTopfield.getRepetition()));
            }
        }
        // Copies the source top field's content into the chosen target field.
        editation.copyTopfield(targetTopfield, sourceTopfield);
    }

    /**
     * Add source field copy to target record editation if field with same contents does not already exist.
     */
    private void addField(RecordEditation editation, Field<?> sourceTopfield) {
        List<Field<?>> sameNumberTargetTopfields = editation.getFields(By.type(sourceTopfield.getType()));

        // Skips a source field whose value already exists in a target field of the same type, so
        // merging the same content twice does not add duplicates.
        if (FieldHelper.anyFieldContainsSameValue(sameNumberTargetTopfields, sourceTopfield))
            return;
        else {
            // A field that is not a duplicate is always appended after the existing fields of the
            // target.
            Field<?> targetTopfield = editation.createField(EmptyFieldCreation.toEnd(sourceTopfield.getType().getFieldTypeId()));
            editation.copyTopfield(targetTopfield, sourceTopfield);
        }
    }

}
