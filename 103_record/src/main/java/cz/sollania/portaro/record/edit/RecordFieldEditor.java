/*
 * Applies field-level changes (get-or-create, edit, delete, regenerate) to a record held in a
 * RecordEditation. Each public entry point runs its internal routine inside journalIt. That
 * routine records every value creation, editation and deletion in a per-call Journal, then turns
 * it into per-record events, forwards them to the editation and finally to the hooks registered
 * with addHook. Editing may redirect to a single influencer field, validates the value and deletes
 * follower fields. It may also turn a scalar value into a link to a found or newly created record
 * before getting or creating the target field and setting the value. Deleting removes followers
 * first, then removes or clears the field and can prune parents that are left without an
 * autonomous value.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordSaveCommand;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.CreatableFieldContainer;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldDependencyResolver;
import cz.sollania.portaro.record.detail.FieldFinder;
import cz.sollania.portaro.record.detail.FieldFinders;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueCommandResolver;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValueCommand;
import cz.sollania.portaro.record.edit.event.CompositeRecordFieldModificationHook;
import cz.sollania.portaro.record.edit.event.FieldCreation;
import cz.sollania.portaro.record.edit.event.FieldDeletion;
import cz.sollania.portaro.record.edit.event.FieldEditation;
import cz.sollania.portaro.record.edit.event.FieldModification;
import cz.sollania.portaro.record.edit.event.FieldModificationEvent;
import cz.sollania.portaro.record.edit.event.RecordFieldModificationEvent;
import cz.sollania.portaro.record.edit.event.RecordFieldModificationHook;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.holding.RecordHoldingUpsertCommand;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.record.search.SearchingContextualRecordLoader;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * Class for actual manipulating of fields on records:
 * editing it, deleting, etc. there.
 */
@Slf4j
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"fieldTypeLoader", "recordSaver", "recordHoldingUpserter", "defaultFieldValueCommandResolver", "fieldDependencyResolver", "recordEntryFieldTypeIdResolver", "searchingContextualDetailedRecordLoader", "recordEditationFactory", "fieldTypeSearchFieldLoader", "recordConstraintsFormatValidator"})})
public class RecordFieldEditor {

    // Gives the FieldType of a field's type id; its lookups decide influencer redirection and its
    // ref root fond decides whether a value is a link to another record.
    @NonNull
    private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;

    @NonNull
    private final RecordSaver recordSaver;

    @NonNull
    private final RecordHoldingUpserter recordHoldingUpserter;

    @NonNull
    private final DefaultFieldValueCommandResolver defaultFieldValueCommandResolver;

    @NonNull
    private final FieldDependencyResolver fieldDependencyResolver;

    // Gives the entry subfield of a fond, which is where a scalar value is written when a linked
    // record is created or searched for.
    @NonNull
    private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;

    // Searches the ref root fond for an existing record whose entry subfield equals the scalar
    // value, before a new linked record is created.
    @NonNull
    private final SearchingContextualRecordLoader<Record> searchingContextualDetailedRecordLoader;

    // Builds the separate editation used to create and publish a new linked record.
    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    @NonNull
    private final ByIdLoadable<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;

    // Called before any follower deletion or value change, so a rejected value leaves the record
    // untouched by that edit.
    @NonNull
    private final RecordConstraintsFormatValidator recordConstraintsFormatValidator;

    // Shared by every call on this instance; after each public call it receives all of that call's
    // events, after the RecordEditation has been notified.
    private final @NonNull CompositeRecordFieldModificationHook hooks = new CompositeRecordFieldModificationHook();

    // Returns this so hooks can be chained while the editor is set up.
    public RecordFieldEditor addHook(RecordFieldModificationHook hook) {
        hooks.add(hook);
        return this;
    }

    // Returns the matching existing field or a new one, possibly filled with a default value. The
    // editation itself is the container, and the root log prefix is empty.
    public Field<?> getOrCreateField(
            @NonNull RecordEditation recordEditation,
            @NonNull FieldCreationCommand command
    ) {
        return journalIt(recordEditation, journal ->
                getOrCreateFieldInternal(recordEditation, recordEditation.getRecord(), command, journal, "", recordEditation.getFond())
        );
    }

    // Sets the command's value on the field, creating it if needed, and journals the change
    // against the edited record and its fond.
    public Field<?> editField(
            @NonNull RecordEditation recordEditation,
            @NonNull FieldEditationCommand command
    ) {
        return journalIt(recordEditation, journal ->
                editFieldInternal(recordEditation, recordEditation.getRecord(), command, journal, "", recordEditation.getFond())
        );
    }

    // Works on the record's detail; the lambda returns null only because journalIt requires a
    // result.
    public void deleteField(
            @NonNull RecordEditation recordEditation,
            @NonNull FieldDeletionCommand command
    ) {
        journalIt(recordEditation, journal -> {
            deleteFieldInternal(recordEditation.getRecord().getDetail(), command, journal, "");
            return null;
        });
    }

    // Goes through the deletion path with a plain deletion command for the same record field id;
    // nothing is recreated in this method.
    public void regenerateField(
            @NonNull RecordEditation recordEditation,
            @NonNull FieldRegenerateCommand command
    ) {
        journalIt(recordEditation, journal -> {
            regenerateFieldInternal(recordEditation.getRecord().getDetail(), command, journal, "");
            return null;
        });
    }

    /** Journal everything, then notify record editation object, and finally run fired hooks. */
    private <RET> RET journalIt(@NonNull RecordEditation recordEditation, Function<Journal, RET> action) {
        // A fresh journal per call, so events of one call never mix with another's.
        Journal journal = Journal.create();
        // If the action throws, the exception propagates before any mapping, so neither the
        // editation nor the hooks hear of changes already made.
        RET ret = action.apply(journal);
        List<RecordFieldModificationEvent> modificationEvents = mapJournalToModificationEvents(journal);
        // Runs before the hooks; it asserts that every event belongs to the edited record and
        // throws otherwise.
        notifyChangeOnRecordEditation(recordEditation, modificationEvents);
        hooks.onEdit(modificationEvents);
        return ret;
    }

    @NonNull
    private Field<?> getOrCreateFieldInternal(
            @NonNull CreatableFieldContainer container,
            @NonNull Record editedRecord,
            @NonNull FieldCreationCommand command,
            @NonNull Journal journal,
            @NonNull String logPrefix,
            @NonNull Fond fond
    ) {
        // find or create parent field
        RecordFieldId parentRecordFieldId = command.parentRecordFieldId();
        // Walks the parent id's segments top-down. Each segment is looked up only among the direct
        // children of the current container, and the found field becomes the container for the
        // next segment. Example: with two segments, the first is found in the record and the
        // second inside that field.
        CreatableFieldContainer parentContainer = container;
        if (parentRecordFieldId != null) {
            List<FieldId> fieldIdTopDownChain = parentRecordFieldId.fieldId().asSegments();
            nextSegment:
            for (FieldId segmentFieldId: fieldIdTopDownChain) {

                Optional<Field<?>> field = parentContainer.getFirstField(By.fieldId(segmentFieldId));

                if (field.isPresent()) {
                    parentContainer = field.get();
                    continue nextSegment;
                }

                // A missing segment is an error unless the command allows creating missing
                // hierarchy; if it does, the segment is created with its exact repetition and
                // becomes the new container.
                if (!command.missingHierarchyCreating()) {
                    throw new IllegalStateException("Editing/deleting field " + segmentFieldId + " does not exist.");
                }

                // try to create it (exact fieldId i.e. including repetition)
                parentContainer = parentContainer.createField(EmptyFieldCreation.to(segmentFieldId.toFieldTypeId(), segmentFieldId.getRepetition()));
            }
        }

        // With a repetition, only a field of that type and repetition is reused; without one, the
        // first field of the type is. A reused field is returned as is, with no default value
        // applied and nothing journaled.
        if (command.existingReusing()) {
            Predicate<Field<?>> matcher = command.repetition().isPresent()
                    ? By.typeAndRepetition(command.fieldTypeId(), command.repetition().get())
                    : By.typeId(command.fieldTypeId());

            Optional<Field<?>> existingField = parentContainer.getFirstField(matcher);

            if (existingField.isPresent()) {
                return existingField.get();
            }
        }

        // so not exists on parent and it is needed to be newly created
        log.debug("{}Creating field of type {} to {} ({})", logPrefix, command.fieldTypeId(), parentContainer, command);
        // A given repetition places the new field at that position; otherwise it is appended after
        // existing fields of the type.
        EmptyFieldCreation creationCmd = command.repetition().isPresent()
                ? EmptyFieldCreation.to(command.fieldTypeId(), command.repetition().get())
                : EmptyFieldCreation.toEnd(command.fieldTypeId());
        if (command.customIdSetting()) {
            creationCmd = creationCmd.withId(command.existingCustomId());
        }
        // Creating the empty field is not journaled by itself; only a value set later in
        // editFieldInternal produces a journal entry.
        Field<?> field = parentContainer.createField(creationCmd);

        // resolve defaults
        if (command.initialValueCreating()) {
            defaultFieldValueCommandResolver.findOn(
                    field.fieldTypeId(), fond, command.existingInitialValueCtx(), command.existingCurrentAuth()
            ).ifPresent(defaultFieldValueCommand ->
                    editFieldInternal(
                            container, editedRecord, FieldEditationCommand.of(field.getRecordFieldId(), defaultFieldValueCommand), journal, logPrefix, fond
                    )
            );
        }

        return field;
    }

    // Result is the field that actually received the value, which can be an influencer field
    // rather than the one named in the command.
    private Field<?> editFieldInternal(
            @NonNull CreatableFieldContainer container,
            @NonNull Record editedRecord,
            @NonNull FieldEditationCommand command,
            @NonNull Journal journal,
            @NonNull String logPrefix,
            @NonNull Fond fond
    ) {
        log.debug("{}Start editing field {} ({})", logPrefix, command.fieldId(), command);

        RecordFieldId originallyEditingFieldId = command.recordFieldId();

        // find single influencer, those indirect fields are special - editing them means editing their influencers
        RecordFieldId editingFieldId = command.influencerFieldPreferring()
                ? getSingleInfluencerField(originallyEditingFieldId, journal, logPrefix)
                : originallyEditingFieldId;

        // first of all validate real command value though the constraints
        recordConstraintsFormatValidator.validate(editedRecord, editingFieldId, command.valueCommand());

        // delete followers, in case of influencer of the editing field, followers become invalid
        deleteFollowers(container, editingFieldId, journal, logPrefix);

        // Loaded for the field actually edited, possibly the influencer, so the link handling
        // below uses that field's ref root fond.
        FieldType<?> fieldType = fieldTypeLoader.getById(editingFieldId.fieldId().toFieldTypeId());

        // Order matters: a record found or created for a scalar value here then goes through the
        // saving and holding step below like any record value.
        command = replaceScalarCommandWithRecordCommand(command, fieldType);
        command = saveLinkedRecordAndPotentiallyGetAnotherCommand(command, editingFieldId);

        // create field (but set no value!) only when not existing, and value is to be set
        FieldCreationCommand getOrCreateCmd = FieldCreationCommand.of(editingFieldId)
                .reuseExisting()
                .withMissingHierarchyCreating(command.missingHierarchyCreating());
        Field<?> editingField = getOrCreateFieldInternal(container, editedRecord, getOrCreateCmd, journal, logPrefix, fond);

        // actually set the new value!
        log.debug("{}Actually setting value {} to field {}", logPrefix, command.valueCommand(), editingField);
        // Captured before setting the value; it may be null for a field created just now or one
        // with no value yet.
        ScalarFieldValue<?, ?> previousSuccessValue = editingField.getValueHolder();
        // An edit that leaves the value unchanged returns false and adds nothing to the journal.
        boolean changed = editingField.setEditedValue(command.valueCommand());

        if (changed) {
            // get newly setted value, i.e. if it is or not success
            var newSuccessValue = editingField.getExistingValueHolder();

            // A previous value journals an editation of new against old; without one the first
            // value is journaled as a creation, even when the field itself already existed.
            if (previousSuccessValue != null) {
                journal.addEditation(editingField.getRecordFieldId(), newSuccessValue, previousSuccessValue);
            } else {
                journal.addCreation(editingField.getRecordFieldId(), newSuccessValue);
            }
        }

        return editingField;
    }

    // Acts only when the field links to a fond and the value is a scalar. Records in the ref root
    // fond are searched for one whose entry subfield equals the scalar. If none is found, a record
    // is created; otherwise the result must be a single record, as checked by
    // DataUtils.requireSingle.
    private FieldEditationCommand replaceScalarCommandWithRecordCommand(FieldEditationCommand command, FieldType<?> fieldType) {
        // pokud je cil anchor a mam scalar, tak to prevedu
        // na record value
        if (!fieldType.getRefRootFond().isEmpty()
                && command.valueCommand() instanceof ScalarFieldValueCommand<?> scalarFieldValueCommand) {

            // The entry subfield is both the search key and where a newly created record stores
            // the scalar.
            FieldTypeId entryFieldTypeId = recordEntryFieldTypeIdResolver.getEntryNativeSubfield(fieldType.getRefRootFond().get());

            // ok, but if such record exists, link it...
            List<Record> linkedRecords = searchingContextualDetailedRecordLoader.getOn(
                    StaticParamsModifier.of(
                            RecordConstants.SearchParams.ROOT_FOND, List.of(fieldType.getRefRootFond().get()),
                            RecordConstants.SearchParams.RECORD_FIELD_VALUE_RESTRICTION, new Conjunction(List.of(
                                    new Term(FieldTypeSearchField.loadOfValue(entryFieldTypeId, fieldTypeSearchFieldLoader), new Eq(scalarFieldValueCommand.value()))
                            ))
                    ),
                    scalarFieldValueCommand.ctx()
            );

            // ...otherwise create it
            Record linkedRecord = linkedRecords.isEmpty()
                    ? createLinkedRecord(fieldType.getRefRootFond().get(), entryFieldTypeId, scalarFieldValueCommand)
                    : DataUtils.requireSingle(linkedRecords, Record.class, "linked record");

            // The new record value keeps the scalar command's context and user, so later saving
            // and holding steps run under them.
            DetailedRecordValueCommand recordValueCommand = new DetailedRecordValueCommand(linkedRecord, scalarFieldValueCommand.ctx(), scalarFieldValueCommand.currentAuth());

            return command.withValueCommand(recordValueCommand);
        }

        return command;
    }

    // creates new record in given fond with the scalar value set to its entry field and publishes it
    private Record createLinkedRecord(Fond fond, FieldTypeId entryFieldTypeId,  ScalarFieldValueCommand<?> originalValueCommand) {
        // A new record in the linked fond, edited under the scalar command's context and user
        // rather than the record being edited here.
        RecordEditation recordEditation = recordEditationFactory.on(originalValueCommand.ctx())
                .ofNew(fond)
                .build(originalValueCommand.currentAuth());

        // The entry field id uses first indices on every level, and missing hierarchy is created,
        // because the new record starts with no fields.
        FieldEditationCommand entryFieldEditationCommand = FieldEditationCommand.of(recordEditation.getRecord(), entryFieldTypeId.toFieldIdWithAllFirstIndices(), originalValueCommand)
                .createMissingHierarchy();
        // Goes through the public editField, so this edit runs in its own journal and notifies the
        // new record's editation and the hooks, not the outer journal.
        editField(recordEditation, entryFieldEditationCommand);

        // The published record, not the draft, becomes the link target.
        var publishedRecord = recordEditation.publish(originalValueCommand.ctx(), originalValueCommand.currentAuth()).getRecord();

        return publishedRecord;
    }

    private FieldEditationCommand saveLinkedRecordAndPotentiallyGetAnotherCommand(FieldEditationCommand command, RecordFieldId editingFieldId) {
        // linked record (source document or external one) has to be saved first, then the value points to the saved record
        if (command.valueCommand() instanceof DetailedRecordValueCommand valueCommand) {
            // A field type without a ref root fond does not link to records, so the record value
            // is kept unchanged.
            FieldType<?> fieldType = fieldTypeLoader.getById(editingFieldId.fieldId().toFieldTypeId());

            if (fieldType.getRefRootFond().isEmpty()) {
                return command;
            }

            // record, to which holding is possibly saved (adopted)
            Record record = valueCommand.record();
            // Defaults to the given record; replaced below when a saved copy is made, so the
            // holding and the link point to the saved record.
            Record recordToSaveHolding = record;
            // A record of type "document" linked into a source-document fond is saved as a source
            // document in that fond, with a publication event for the original record's id.
            if (record.getType().equals("document") && fieldType.getRefRootFond().get().isForSourceDocument()) {
                var savedRecord = recordSaver.save(RecordSaveCommand.createSourceDocument(
                        record, valueCommand.ctx(), valueCommand.ctx(), valueCommand.currentAuth(),
                        List.of(RecordEditationEvent.createRecordEvent(record.getId(), RecordEditationEvent.Type.RECORD_PUBLICATION)), false,
                        fieldType.getRefRootFond().get()));
                valueCommand = new DetailedRecordValueCommand(savedRecord, valueCommand.ctx(), valueCommand.currentAuth());
                recordToSaveHolding = savedRecord;
            } else if (record.isExternal()) {
                Record savingRecord = Record.createNewByPattern(record);
                var savedRecord = recordSaver.save(RecordSaveCommand.createStandard(
                        savingRecord, valueCommand.ctx(), valueCommand.ctx(), valueCommand.currentAuth(),
                        List.of(RecordEditationEvent.createRecordEvent(record.getId(), RecordEditationEvent.Type.RECORD_PUBLICATION)), false
                ));
                valueCommand = new DetailedRecordValueCommand(savedRecord, valueCommand.ctx(), valueCommand.currentAuth());
                recordToSaveHolding = savedRecord;
            }

            // When the linked record's fond adopts linked records, a holding of that record is
            // upserted for the command's context.
            if (recordToSaveHolding.getFond().isAdoptingLinked()) {
                recordHoldingUpserter.upsert(new RecordHoldingUpsertCommand(recordToSaveHolding, valueCommand.ctx(), false, valueCommand.ctx(), valueCommand.currentAuth()));
            }

            return command.withValueCommand(valueCommand);
        }
        return command;
    }

    private void regenerateFieldInternal(
            @NonNull FieldContainer container, @NonNull FieldRegenerateCommand command, @NonNull Journal journal, @NonNull String logPrefix
    ) {
        deleteFieldInternal(container, FieldDeletionCommand.of(command.recordFieldId()), journal, logPrefix);
    }

    private void deleteFieldInternal(
            @NonNull FieldContainer container,
            @NonNull FieldDeletionCommand command,
            @NonNull Journal journal,
            @NonNull String logPrefix
    ) {
        log.debug("{}Start to {} field {} ({})", logPrefix, command.level(), command.fieldId(), command);

        RecordFieldId originallyDeletingFieldId = command.recordFieldId();

        // find single influencer, those indirect fields are special - editing them means editing their influencers
        RecordFieldId deletingFieldId = command.influencerFieldPreferring()
                ? getSingleInfluencerField(originallyDeletingFieldId, journal, logPrefix)
                : originallyDeletingFieldId;

        // find it; missing field throws unless missing hierarchy is ignored
        Optional<Field<?>> deletingFieldOpt = findField(container, deletingFieldId, command.missingHierarchyIgnoring());

        // Followers are deleted only for an existing field; each follower deletion can in turn
        // delete its own followers and empty parents.
        if (deletingFieldOpt.isPresent()) {
            // delete followers first
            deleteFollowers(container, deletingFieldId, journal, logPrefix);
        }

        // refresh optional, container may have been modified by followers deletion
        deletingFieldOpt = findField(container, deletingFieldId, true);

        if (deletingFieldOpt.isPresent()) {
            Field<?> deletingField = deletingFieldOpt.get();
            var oldSuccessValue = deletingField.getValueHolder();
            // DELETE removes the field from its parent, while CLEAR keeps the field and only drops
            // its payload; both report whether anything changed.
            boolean changed = switch (command.level()) {
                case DELETE -> {
                    log.debug("{}Actually deleting field {}", logPrefix, deletingField);

                    // A root id is removed directly from the container; otherwise its parent field
                    // must exist, and getField throws if it does not.
                    FieldContainer parent = deletingFieldId.isRootFieldId()
                            ? container
                            : getField(container, deletingFieldId.existingParentFieldId());
                    yield parent.remove(deletingField);
                }
                case CLEAR -> {
                    log.debug("{}Actually clearing field {}", logPrefix, deletingField);
                    yield deletingField.deletePayload();
                }
            };

            // A deletion is journaled only when the field had a successful value, so clearing an
            // empty field fires no event; a removed field of no value of its own (a datafield)
            // journals the deletions of its subfields' values, so the record is saved without it.
            if (changed && oldSuccessValue != null) {
                journal.addDeletion(deletingField.getRecordFieldId(), oldSuccessValue);
            } else if (changed && command.level() == FieldDeletionCommand.DeletionLevel.DELETE) {
                deletingField.deepStreamFields()
                        .filter(Field::hasValueHolder)
                        .forEach(subfield -> journal.addDeletion(subfield.getRecordFieldId(), subfield.getValueHolder()));
            }
        }

        // Runs even when the field was absent, so empty parents of a field that is already gone
        // are still pruned.
        if (command.emptyHierarchyDeleting()) {
            deleteEmptyParents(container, deletingFieldId, true, journal, logPrefix);
        }
    }

    // Only the field id part is matched; the record part of the id plays no role in the search.
    private static Optional<Field<?>> findField(FieldContainer container, RecordFieldId recordFieldId, boolean missingFieldIgnoring) {
        Optional<Field<?>> editedFieldOpt = container.getFirstFieldRecursive(By.fieldId(recordFieldId.fieldId()));

        if (editedFieldOpt.isPresent()) {
            return editedFieldOpt;
        }

        if (missingFieldIgnoring) {
            return editedFieldOpt;
        }

        throw new IllegalStateException("Editing/deleting field " + recordFieldId.fieldId() + " does not exist.");
    }

    // Strict variant of findField: a missing field throws an IllegalStateException.
    private static Field<?> getField(FieldContainer fieldContainer, RecordFieldId recordFieldId) {
        return findField(fieldContainer, recordFieldId, false).orElseThrow();
    }

    // No lookups returns the source id itself; more than one lookup throws. With exactly one, its
    // link field spec is placed onto the source id, which gives the influencer's id in the same
    // record hierarchy.
    private RecordFieldId getSingleInfluencerField(
            @NonNull RecordFieldId sourceFieldId,
            @NonNull Journal journal,
            @NonNull String logPrefix
    ) {
        FieldType<?> fieldType = fieldTypeLoader.getById(sourceFieldId.fieldId().toFieldTypeId());

        if (fieldType.getLookups().isEmpty()) {
            log.debug("{}Field {} has no influencer -> returning field itself", logPrefix, sourceFieldId.fieldId());
            return sourceFieldId;
        }

        if (fieldType.getLookups().size() > 1) {
            throw new IllegalStateException("Edited field " + sourceFieldId.fieldId() + " has more than one influencer, cannot be edited directly");
        }

        LookupDefinition lookupDef = ListUtil.getSingle(fieldType.getLookups());
        RecordFieldId influencerFieldId = lookupDef.linkFieldSpec().toLinkFieldSpecOnSpecifiedField(sourceFieldId);
        log.debug("{}Field {} has another single influencer field {}", logPrefix, sourceFieldId, influencerFieldId);
        return influencerFieldId;
    }

    private void deleteFollowers(@NonNull FieldContainer container, @NonNull RecordFieldId influencerFullId, @NonNull Journal journal, @NonNull String logPrefix) {
        // Ids are collected into a list before any deletion, so the container is not changed while
        // the follower stream is still being read.
        List<RecordFieldId> followerIds = streamFollowers(container, influencerFullId)
                .map(Field::getRecordFieldId)
                .toList();

        if (followerIds.isEmpty()) {
            log.debug("{}Field {} has not any followers to delete", logPrefix, influencerFullId.fieldId());
        } else {
            log.debug("{}Field {} has {} followers, deleting them", logPrefix, influencerFullId.fieldId(), followerIds);
        }

        for (RecordFieldId followerId : followerIds) {
            // Each follower is deleted by its exact id without influencer redirection, which would
            // otherwise lead back to the influencer being edited. Missing fields are ignored
            // because an earlier deletion may already have removed them.
            FieldDeletionCommand command = FieldDeletionCommand.of(followerId)
                    .ignoreMissingHierarchy()
                    .notPreferInfluencerFieldDeletion()
                    .deleteAlsoEmptyHierarchy(); // if without autonomous value, delete the whole hierarchy
            // The prefix grows by one level, so nested deletions show as indented steps in the
            // debug log.
            deleteFieldInternal(container, command, journal, extendPrefix(logPrefix));
        }
    }

    // A field counts as a follower when the dependency resolver says it follows the given
    // influencer id.
    private Stream<Field<?>> streamFollowers(@NonNull FieldContainer container, @NonNull RecordFieldId influencerFieldId) {
        FieldFinder<FieldContainer, Field<?>> followersFinder = FieldFinders.by(
                field -> fieldDependencyResolver.isFieldFollowerOf(field, influencerFieldId)
        );
        return followersFinder.findIn(container);
    }

    // Climbs from the child's parent upward, deleting each parent without an autonomous value.
    // Example: after deleting subfield a.b, parent a with no value of its own is deleted; that
    // deletion continues from a, which is root, so the climb stops.
    private void deleteEmptyParents(@NonNull FieldContainer container, RecordFieldId childFieldId, boolean missingFieldIgnoring, @NonNull Journal journal, @NonNull String logPrefix) {
        if (childFieldId.isRootFieldId()) {
            log.debug("{}Field {} is root, stop deleting empty parents", logPrefix, childFieldId.fieldId());
            return;
        }

        RecordFieldId parentId = childFieldId.existingParentFieldId();

        // A missing parent (allowed only when missing fields are ignored) does not stop the climb;
        // its own parent is checked next.
        Optional<Field<?>> parentFieldOpt = findField(container, parentId, missingFieldIgnoring);
        if (parentFieldOpt.isEmpty()) {
            log.debug("{}Parent field {} does not exist, traversing up in hierarchy for deleting empty parent of this parent", logPrefix, parentId.fieldId());
            deleteEmptyParents(container, parentId, missingFieldIgnoring, journal, logPrefix);
            return;
        }

        Field<?> parentField = parentFieldOpt.get();

        // A parent with its own value, or one still holding such children, is kept and stops the
        // climb.
        if (parentField.hasAutonomousValue()) {
            log.debug("{}Parent field {} has some autonomous value, stop deleting empty parents", logPrefix, parentId.fieldId());
            return;
        }

        log.debug("{}Parent field {} has no autonomous value, deleting it", logPrefix, parentId.fieldId());
        FieldDeletionCommand parentDeletionCommand = FieldDeletionCommand.of(parentId)
                .ignoreMissingHierarchy()
                .notPreferInfluencerFieldDeletion()
                .deleteAlsoEmptyHierarchy(); // if without autonomous value, delete the whole hierarchy
        // Deleting the parent reuses the full deletion path, so that parent's followers are
        // removed too and, through deleteAlsoEmptyHierarchy, the climb goes on above it.
        deleteFieldInternal(container, parentDeletionCommand, journal, extendPrefix(logPrefix));
    }

    // One journal entry: the full record field id and the modification kind with its values;
    // toString serves the debug log.
    private record JournalAction(
            @NonNull RecordFieldId recordFieldId,
            @NonNull FieldModification modification
    ) {
        @Override
        public String toString() {
            return recordFieldId + ": " + modification.getClass().getSimpleName();
        }
    }

    // Append-only, ordered list of modifications made during one public call; created fresh in
    // journalIt and read only after the action has finished.
    @RequiredArgsConstructor(staticName = "create")
    private static class Journal implements Iterable<JournalAction> {

        @NonNull
        private final List<JournalAction> actions = new ArrayList<>();

        private void add(@NonNull RecordFieldId recordFieldId, @NonNull FieldModification modification) {
            actions.add(new JournalAction(recordFieldId, modification));
        }

        public void addCreation(
                @NonNull RecordFieldId recordFieldId,
                @NonNull FieldValue<?, ?> newValue
        ) {
            add(recordFieldId, new FieldCreation(newValue));
        }

        public void addEditation(
                @NonNull RecordFieldId recordFieldId,
                @NonNull FieldValue<?, ?> newValue,
                @NonNull FieldValue<?, ?> oldValue
        ) {
            add(recordFieldId, new FieldEditation(newValue, oldValue));
        }

        public void addDeletion(
                @NonNull RecordFieldId recordFieldId,
                @NonNull FieldValue<?, ?> oldValue
        ) {
            add(recordFieldId, new FieldDeletion(oldValue));
        }

        @Override
        @NonNull
        public Iterator<JournalAction> iterator() {
            return actions.iterator();
        }

        /**
         * Groups by the record part of each field id; Collectors.groupingBy keeps journal order
         * within each record's list, but the order of records follows the map's iteration.
         */
        public Map<RecordIdFondPair, List<JournalAction>> groupByRecord() {
            return actions.stream().collect(Collectors.groupingBy(id -> id.recordFieldId.recordIdFondPair()));
        }

        @Override
        public String toString() {
            return "Journal{" + actions + '}';
        }
    }

    // Adds two spaces per nesting level of recursive deletions.
    @NonNull
    private static String extendPrefix(@NonNull String logPrefix) {
        return logPrefix + "  ";
    }

    // Builds one event per record, and within it one field event per journal action in journal
    // order. Only the field id is kept, because the record is already the group key.
    @NonNull
    private static List<RecordFieldModificationEvent> mapJournalToModificationEvents(Journal journal) {
        return journal
                .groupByRecord()
                .entrySet()
                .stream()
                .map(entry -> {
                    RecordIdFondPair idFondPair = entry.getKey();
                    List<JournalAction> journalActions = entry.getValue();
                    List<FieldModificationEvent> events = ListUtil.convertStrict(journalActions, journalAction -> new FieldModificationEvent(journalAction.recordFieldId.fieldId(), journalAction.modification));
                    return new RecordFieldModificationEvent(idFondPair, events);
                })
                .toList();
    }

    // Every event must belong to the edited record; Assert.state throws an IllegalStateException
    // otherwise, before or between notifications.
    private static void notifyChangeOnRecordEditation(
            @NonNull RecordEditation recordEditation,
            List<RecordFieldModificationEvent> modificationEvents
    ) {
        for (RecordFieldModificationEvent modificationEvent: modificationEvents) {
            Assert.state(
                    modificationEvent.recordIdFondPair().equals(recordEditation.getRecord().idFondPair()),
                    () -> "Editation of field other than of currently editing is not supported yed " +
                            "(modified record is " + modificationEvent.recordIdFondPair() + " but currently editing is " +
                            recordEditation.getRecord().idFondPair() + ")"
            );
            for (FieldModificationEvent fieldEvent: modificationEvent.fieldEvents()) {
                // The switch has no default branch, so it covers the creation, editation and
                // deletion kinds, each mapped to its editation event type.
                RecordEditationEvent.Type eventType = switch (fieldEvent.modification()) {
                    case FieldCreation ignored -> RecordEditationEvent.Type.FIELD_CREATION;
                    case FieldEditation ignored -> RecordEditationEvent.Type.FIELD_VALUE_EDITATION;
                    case FieldDeletion ignored -> RecordEditationEvent.Type.FIELD_VALUE_DELETION;
                };
                recordEditation.notifyChange(RecordEditationEvent.createFieldEvent(
                        recordEditation.getRecord().getId(), eventType, fieldEvent.fieldId()
                ));
            }
        }
    }
}
