/*
 * Holds one record under edit. Field reads and changes go through an EditedRecordDetail built over
 * the record. Moves, fond changes, status changes, topfield copies and outside notifications add
 * events to a pending list. A save refreshes the fields from the loader and validates non-drafts.
 * It then hands the record and a copy of the pending events to the saver, keeps the saved record
 * the saver returns, upserts a holding for each configured department and clears the list.
 * isRevisionSaved reads that list, so a save is skipped while the list holds no persistable
 * change, and saves and field refreshes run under a reentrant lock.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.FieldsNotFilledValidationException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.concurrent.ReentrantLockLocker;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordSaveCommand;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RecordStatusResolver;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.value.FieldPayload;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.holding.RecordHoldingUpsertCommand;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.record.load.RecordFieldsLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DefaultRecordEditation extends BasicIdentified<String> implements RecordEditation {

    @NonNull
    private final RecordValidator recordValidator;

    @NonNull
    private final RecordSaver recordSaver;

    @NonNull
    private final List<Department> holdings;

    /**
     * Passed unchanged into every save command.
     */
    private final boolean machineEditation;

    /**
     * Not final because each successful save replaces it with the record returned by the saver.
     */
    @NonNull
    private Record record;

    @NonNull
    private final EditedRecordDetail editedRecordDetail;

    @NonNull
    private final ContextualProvider<Department, RecordStatus> publishingDocumentRecordStatusProvider;

    @NonNull
    private final RecordHoldingUpserter recordHoldingUpserter;

    @NonNull
    private final RecordFieldsLoader recordFieldsLoader;

    @NonNull
    private final RecordStatusResolver recordStatusResolver;

    /**
     * Events gathered since the last successful save. The list is cleared only after both the save
     * and the holding upserts finish, so if either throws, the events stay pending.
     */
    @NonNull
    private final List<RecordEditationEvent> unsavedModifications = new ArrayList<>();

    /**
     * Reentrant, so refreshFields can take the lock again while saveIfModified already holds it.
     */
    @NonNull
    private final ReentrantLockLocker locker = new ReentrantLockLocker();

    DefaultRecordEditation(@NonNull Record record,
                           @NonNull Department ctx,
                           @NonNull List<Department> holdings,
                           boolean machineEditation,
                           @NonNull RecordFieldTypesLoader missingAddingRecordEditableFieldTypesLoader,
                           @NonNull RecordValidator recordValidator,
                           @NonNull RecordSaver recordSaver,
                           @NonNull FieldTypesByFondLoader unknownSupportingEditableTopfieldTypeLoader,
                           @NonNull ContextualProvider<Department, RecordStatus> publishingDocumentRecordStatusProvider,
                           @NonNull RecordHoldingUpserter recordHoldingUpserter,
                           @NonNull RecordFieldsLoader recordFieldsLoader,
                           @NonNull RecordStatusResolver recordStatusResolver) {
        super(UuidGenerator.forIdentifierShortcut());
        this.record = record;
        this.holdings = holdings;
        this.machineEditation = machineEditation;
        this.recordValidator = recordValidator;
        this.recordSaver = recordSaver;
        this.publishingDocumentRecordStatusProvider = publishingDocumentRecordStatusProvider;
        this.recordHoldingUpserter = recordHoldingUpserter;
        this.recordFieldsLoader = recordFieldsLoader;
        this.recordStatusResolver = recordStatusResolver;

        this.editedRecordDetail = new EditedRecordDetail(missingAddingRecordEditableFieldTypesLoader, unknownSupportingEditableTopfieldTypeLoader, record);

        // A record whose id is not yet persisted starts with a draft-creation event already
        // pending.
        if (!DataUtils.isPersistedId(record.getKindedId())) {
            this.unsavedModifications.add(RecordEditationEvent.createRecordEvent(getRecord().getId(), RecordEditationEvent.Type.RECORD_DRAFT_CREATION));
        }
    }

    @Override
    public boolean isDraft() {
        // Draft state is read from the record's active flag, not from its status value.
        return !record.isActive();
    }

    @Override
    public boolean isDeleted() {
        return record.isDeleted();
    }

    @Override
    public boolean isRevisionSaved() {
        // Only persistable events count, so a list holding only non-persistable events still reads
        // as saved and no save happens.
        return !RecordEditationEvent.containsAnyPersistableChange(unsavedModifications);
    }

    @Override
    public boolean isAuthority() {
        // Compared against the literal type string; any other type, including a differently cased
        // one, is not an authority.
        return record.getType().equals("authority");
    }

    @Override
    @NonNull
    public Fond getFond() {
        return record.getFond();
    }

    @Override
    @NonNull
    public Record getRecord() {
        return this.record;
    }

    @Override
    @NonNull
    public List<Field<?>> getFields() {
        return editedRecordDetail.getFields();
    }

    @Override
    @NonNull
    public Stream<Field<?>> streamFields() {
        return editedRecordDetail.streamFields();
    }

    @Override
    @NonNull
    public EditableFieldType<?> getSubfieldTypeFor(@NonNull String subfieldCode) {
        return editedRecordDetail.getSubfieldTypeFor(subfieldCode);
    }

    @Override
    @NonNull
    public EditableFieldType<?> getSubfieldTypeFor(@NonNull FieldTypeId fieldTypeId) {
        return editedRecordDetail.getSubfieldTypeFor(fieldTypeId);
    }

    @Override
    @NonNull
    public List<? extends EditableFieldType<?>> getSubfieldTypes() {
        return editedRecordDetail.getSubfieldTypes();
    }

    @Override
    public Field<?> createField(@NonNull EmptyFieldCreation command) {
        return editedRecordDetail.createField(command);
    }

    @Override
    public RecordEditation replaceAllFields(FieldContainer newFields) {
        // No event is added here; refreshFields relies on this when it reloads the fields.
        editedRecordDetail.replaceAllFields(newFields);
        return this;
    }

    @Override
    public RecordEditation moveFields(FieldMovementCommand command) {
        // Works directly on the record's detail rather than through editedRecordDetail, and the
        // movement event is added whatever the mover did.
        RecordFieldMover mover = new RecordFieldMover();
        mover.moveField(getRecord().getDetail(), command);

        unsavedModifications.add(RecordEditationEvent.createRecordEvent(getRecord().getId(), RecordEditationEvent.Type.FIELD_MOVEMENT));
        return this;
    }

    @Override
    public RecordEditation changeFond(Fond fond) {
        // An event is added only when the detail reports that the fond actually changed.
        if (editedRecordDetail.changeFond(fond)) {
            unsavedModifications.add(RecordEditationEvent.createRecordEvent(getRecord().getId(), RecordEditationEvent.Type.RECORD_FOND_CHANGE));
        }
        return this;
    }

    @Override
    public RecordEditation changeStatus(RecordStatus newStatus, @NonNull Department ctx) {
        // An unchanged status returns early, with no refresh, no validation and no events.
        if (record.getStatus().equals(newStatus)) {
            return this;
        }

        // Fields are refreshed before validation so the validator sees current loaded values;
        // validation throws before the status is set and before any event is added, leaving the
        // record unchanged on failure (a publication event left behind would make the next save
        // of the draft activate it).
        refreshFields();

        // Moving to DRAFT skips validation, so incomplete records can always go back to draft.
        if (newStatus != RecordStatus.DRAFT) {
            validate();
        }

        // isDraft is read before setStatus, so it reflects the record as it was before this
        // change.
        if (isDraft()) {
            unsavedModifications.add(RecordEditationEvent.createRecordEvent(getRecord().getId(), RecordEditationEvent.Type.RECORD_PUBLICATION));
        }

        // Lock events fire only on a crossing between states. For example, unlocked to locked adds
        // RECORD_LOCK, while locked to locked adds neither a lock nor an unlock event.
        if (!recordStatusResolver.isLockedState(record.getStatus(), ctx) && recordStatusResolver.isLockedState(newStatus, ctx)) {
            unsavedModifications.add(RecordEditationEvent.createRecordEvent(getRecord().getId(), RecordEditationEvent.Type.RECORD_LOCK));
        }

        if (recordStatusResolver.isLockedState(record.getStatus(), ctx) && !recordStatusResolver.isLockedState(newStatus, ctx)) {
            unsavedModifications.add(RecordEditationEvent.createRecordEvent(getRecord().getId(), RecordEditationEvent.Type.RECORD_UNLOCK));
        }

        record.setStatus(newStatus);

        // Events are added in this order: publication, then lock or unlock, then the status-change
        // event for the new status.
        unsavedModifications.add(RecordEditationEvent.createRecordEvent(getRecord().getId(), mapStatusToRecordEditationEventType(newStatus)));
        return this;
    }

    @Override
    public void copyTopfield(Field<?> targetField, Field<?> sourceTopfield) {
        // The topfield payload is copied first. Each source subfield then goes to the target
        // subfield with the same code and repetition, which is created at the end if missing.
        // Target subfields absent from the source are left as they are.
        targetField.setPayload(sourceTopfield.getPayload());

        sourceTopfield.streamFields().forEach(sourceSubfield -> {
            Optional<Field<?>> firstField = targetField.getFirstField(By.codeAndRepetition(sourceSubfield.getCode(), sourceSubfield.getRepetition()));

            Field<?> subfield = firstField.isPresent()
                    ? firstField.get()
                    : targetField.createField(EmptyFieldCreation.toEnd(sourceSubfield.getType().getFieldTypeId()));

            // A null source payload throws here, after earlier subfields were already copied and
            // before the event is added.
            FieldPayload<?> sourcePayload = Objects.requireNonNull(sourceSubfield.getPayload(), () -> "Cannot copy source subfield to target subfield, because source subfield value is null (source field %s, target field %s)".formatted(sourceSubfield, subfield));
            subfield.setPayload(sourcePayload);
        });

        unsavedModifications.add(RecordEditationEvent.createRecordEvent(getRecord().getId(), RecordEditationEvent.Type.FIELD_VALUE_EDITATION));
    }

    @Override
    public void notifyChange(RecordEditationEvent event) {
        // Appended without checks, so duplicate events are kept.
        unsavedModifications.add(event);

        log.debug("Received record editation event {}", event);
    }

    @Override
    public RecordEditation publish(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) throws IllegalStateException {
        // Only a draft can be published.
        if (!isDraft()) {
            throw new IllegalStateException("Cannot set record as published, record %s is not a draft (status is %s)"
                    .formatted(record, record.getStatus()));
        }

        // Document records take the status the provider returns for this department; every other
        // type becomes NATIONAL.
        if (record.getType().equals("document")) {
            changeStatus(publishingDocumentRecordStatusProvider.getOn(ctx), ctx);
        } else {
            changeStatus(RecordStatus.NATIONAL, ctx);
        }
        // Fields are not refreshed again, because changeStatus above has just refreshed them.
        return saveIfModified(false, ctx, currentAuth);
    }

    @Override
    public RecordEditation saveIfModified(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        return saveIfModified(true, ctx, currentAuth);
    }

    private RecordEditation saveIfModified(boolean refreshFields, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        locker.lock(() -> {
            // Checked inside the lock, so a concurrent save that cleared the list makes this call
            // return without saving.
            if (isRevisionSaved()) {
                log.info("Not saving record, there is no modification");
                return;
            }

            if (refreshFields) {
                refreshFields();
            }

            // Drafts are saved without validation.
            if (!isDraft()) {
                validate();
            }

            // The events are copied so that the clear below does not empty the list the command
            // holds. The same department is passed twice to the command.
            record = recordSaver.save(RecordSaveCommand.createStandard(record, ctx, ctx, currentAuth, List.copyOf(unsavedModifications), machineEditation));

            // After every save, each department in holdings gets an upsert with the flag false,
            // whether or not its holding already exists.
            for (Department holdingDepartment : this.holdings) {
                RecordHoldingUpsertCommand command = new RecordHoldingUpsertCommand(record, holdingDepartment, false, ctx, currentAuth);
                recordHoldingUpserter.upsert(command);
            }

            unsavedModifications.clear();
        });
        return this;
    }

    private void refreshFields() {
        locker.lock(() -> {
            // The reload is based on the record currently held, which may be the one returned by
            // the last save.
            FieldContainer refreshedFields = recordFieldsLoader.refresh(getRecord());
            replaceAllFields(refreshedFields);
        });
    }

    private void validate() {
        RecordValidator.Result validation = recordValidator.validate(record.getFond(), record.getDetail());
        // The first failure visited throws, which ends the loop, so only that failure is reported
        // to the caller.
        validation.forEachFailure(failure -> {
            switch (failure.reason()) {
                // Each exception carries an English message and a native Czech text, both naming
                // the offending field.
                case MISSING_ENTRY_FIELD -> throw new FieldsNotFilledValidationException(
                        "Entry field %s must be filled, but is empty.".formatted(failure.offendingField()),
                        Texts.ofNative("Vstupní prvek %s musí být vyplněný".formatted(failure.offendingField())));

                case MISSING_REQUIRED_FIELD -> throw new FieldsNotFilledValidationException(
                        "Required field %s must be filled, but is empty.".formatted(failure.offendingField()),
                        Texts.ofNative("Pole %s musí být vyplněné".formatted(failure.offendingField())));

                default ->
                        throw new RecordValidator.FieldInvalidException("Invalid field %s because of error %s".formatted(failure.offendingField(), failure.reason()),
                                Texts.ofNative("Pole %s je chybné. Chyba %s".formatted(failure.offendingField(), failure.reason())));
            }
        });
    }

    /**
     * Four statuses have their own event types. Every other status, including DRAFT and NATIONAL,
     * maps to RECORD_STATUS_CHANGE_TO_OTHER.
     */
    private RecordEditationEvent.Type mapStatusToRecordEditationEventType(RecordStatus status) {
        return switch (status) {
            case STANDARD_DOCUMENT -> RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_UNFINISHED_CATALOGING;
            case FINISHED_CATALOGING -> RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_FINISHED_CATALOGING;
            case SENT_TO_CASLIN -> RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_CASLIN_SENT;
            case ACCEPTED_BY_CASLIN -> RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_CASLIN_ACCEPTED;
            default -> RecordEditationEvent.Type.RECORD_STATUS_CHANGE_TO_OTHER;
        };
    }
}
