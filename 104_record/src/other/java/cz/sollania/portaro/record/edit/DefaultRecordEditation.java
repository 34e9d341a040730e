/*
 * Holds one editing session over a record within a department and tracks unsaved modifications as
 * a set of operation type ids. Each mutating method changes the record or its EditedRecordDetail
 * and adds an id only when something actually changed. saveIfModified validates, hands the record
 * and the ids to RecordSaver, takes back the saved record and clears the set, so an empty set
 * means the current state is saved. Publishing turns a draft active, sets the catalogization phase
 * and saves in the same call.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.FieldsNotFilledValidationException;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordCatalogizationPhase;
import cz.sollania.portaro.record.RecordSaveRequest;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.authority.Authority;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.EditedField;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.detail.value.FieldValueHolder;
import cz.sollania.portaro.record.document.Document;
import cz.sollania.portaro.record.fond.Fond;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;
import lombok.extern.slf4j.Slf4j;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Slf4j
public class DefaultRecordEditation extends BasicIdentified<String> implements RecordEditation {

    RecordEntryElementResolver recordEntryElementResolver;
    RecordSaver recordSaver;

    ContextualProvider<Department, RecordCatalogizationPhase> publishingDocumentCatalogizationPhaseProvider;

    @NonNull
    Department department;
    @NonNull
    @NonFinal
    Record record;
    @NonNull
    EditedRecordDetail editedRecordDetail;
    /**
     * Set semantics collapse repeats: changing both indicators of a field, or receiving many
     * change events, still records id 2 only once. A non-empty set means the record has unsaved
     * modifications.
     */
    @NonNull
    Set<Integer> recordOperationTypeIds = new HashSet<Integer>();

    DefaultRecordEditation(@NonNull Record record, @NonNull Department department, @NonNull RecordFieldTypesLoader<EditableFieldType> recordEditableFieldTypesLoader,
                                  @NonNull RecordEntryElementResolver recordEntryElementResolver, @NonNull RecordSaver recordSaver,
                                  @NonNull MissingFieldTypesAdder missingFieldTypesAdder, @NonNull ContextualProvider<Department, RecordCatalogizationPhase> publishingDocumentCatalogizationPhaseProvider) {
        super(ObjectUtil.generateUUIDShortcut());
        this.record = record;
        this.department = department;
        this.recordEntryElementResolver = recordEntryElementResolver;
        this.recordSaver = recordSaver;
        this.publishingDocumentCatalogizationPhaseProvider = publishingDocumentCatalogizationPhaseProvider;

        // Built before the fond check below, so a record without a fond reaches the
        // EditedRecordDetail constructor before the NullPointerException is thrown.
        this.editedRecordDetail = new EditedRecordDetail(department, this, recordEditableFieldTypesLoader, recordSaver, missingFieldTypesAdder, record);

        Objects.requireNonNull(this.record.getFond(), String.format("Record %s has not fond", record));
        // A record that is not yet persisted starts with id 26 pending, so the first
        // saveIfModified stores it even if nothing was edited.
        if (!DataUtils.isPersisted(record)) {
            recordOperationTypeIds.add(26);
        }
    }

    @Override
    public boolean isDraft() {
        // Inactive records count as drafts; publish is what makes a record active.
        return !record.isActive();
    }

    @Override
    public boolean isDeleted() {
        return record.isDeleted();
    }

    @Override
    public boolean isRevisionSaved() {
        // True when no modification has been recorded since construction or since the last
        // successful save.
        return this.recordOperationTypeIds.isEmpty();
    }

    @Override
    public boolean isAuthority() {
        return record.getType().equals("authority");
    }

    @Override
    public Fond getFond() {
        return record.getFond();
    }

    @NonNull
    @Override
    public Record getRecord() {
        return record;
    }

    @NonNull
    @Override
    public Department getDepartment() {
        return department;
    }

    @Override
    public List<EditedField> getFields() {
        return editedRecordDetail.getFields();
    }

    @NonNull
    @Override
    public EditableFieldType getSubfieldTypeFor(FieldTypeId fieldTypeId) {
        return editedRecordDetail.getSubfieldTypeFor(fieldTypeId);
    }

    @Override
    @NonNull
    public List<? extends EditableFieldType> getSubfieldTypes() {
        return editedRecordDetail.getSubfieldTypes();
    }

    @Override
    public EditedField createField(@NonNull EmptyFieldCreation command) {
        return editedRecordDetail.createField(command);
    }

    @Override
    public void setDatafieldIndicators(UUID fieldId, Indicator ind1, Indicator ind2) {
        // An unknown field id throws ItemNotFoundException before anything changes. Each indicator
        // is compared with Objects.equals, so null against null counts as no change and adds no
        // id.
        EditedField editedField = editedRecordDetail.getFirstField(By.id(fieldId)).orElseThrow(() -> new ItemNotFoundException(Field.class, fieldId));
        if (!Objects.equals(editedField.getInd1(), ind1)) {
            editedField.setInd1(ind1);
            recordOperationTypeIds.add(2);
        }
        if (!Objects.equals(editedField.getInd2(), ind2)) {
            editedField.setInd2(ind2);
            recordOperationTypeIds.add(2);
        }
    }

    @Override
    public RecordEditation changeFond(Fond fond) {
        if (editedRecordDetail.changeFond(fond)) {
            recordOperationTypeIds.add(16);
        }
        return this;
    }

    @Override
    public RecordEditation changeCatalogizationPhase(RecordCatalogizationPhase phase) {
        RecordStatus newStatus = mapPhaseToStatus(phase);
        // Example: phase CATALOGED on a Document maps to FINISHED_CATALOGING and then to operation
        // 4; if the record already has that status, neither the status nor the ids change.
        if (!record.getStatus().equals(newStatus)) {
            record.setStatus(newStatus);
            recordOperationTypeIds.add(mapStatusToRecordOperationType(newStatus));
        }
        return this;
    }

    @Override
    public void copyTopfield(EditedField targetField, Field<?, ?> sourceTopfield) {
        // Controlfields copy their single value, while datafields copy their indicators and their
        // subfields.
        if (FieldHelper.isControlfield(sourceTopfield)) {
            copyControlfield(targetField, sourceTopfield);
        } else {
            copyDatafield(targetField, sourceTopfield);
        }
    }

    private void copyControlfield(EditedField targetControlfield, Field<?, ?> sourceControlfield) {
        // A source controlfield without a value holder throws a NullPointerException naming both
        // fields, and the target is left untouched.
        FieldValueHolder sourceValue = Objects.requireNonNull(sourceControlfield.getValueHolder(), "Cannot copy source controlfield to target controlfield, because source controlfield value is null (source field %s, target field %s)".formatted(
            sourceControlfield,
            targetControlfield
        ));
        targetControlfield.setValue(sourceValue);
    }

    private void copyDatafield(EditedField targetDatafield, Field<?, ?> sourceDatafield) {
        // Goes through setDatafieldIndicators, so indicators that differ add id 2 just as a user
        // edit would.
        setDatafieldIndicators(targetDatafield.getId(), sourceDatafield.getInd1(), sourceDatafield.getInd2());
        // Subfields are matched by code plus repetition; an unmatched source subfield gets a new
        // subfield of its type appended at the end. A null source value throws after any earlier
        // subfields were already copied or created.
        sourceDatafield.getFields().forEach(sourceSubfield -> {
            // Find target editedField or add to end
            EditedField subfield = targetDatafield.getFirstField(By.codeAndRepetition(sourceSubfield.getCode(), sourceSubfield.getRepetition())).orElseGet(() -> targetDatafield.createField(
                EmptyFieldCreation.toEnd(sourceSubfield.getType().getMarcId())));

            FieldValueHolder sourceValue = Objects.requireNonNull(sourceSubfield.getValueHolder(), "Cannot copy source subfield to target subfield, because source subfield value is null (source field %s, target field %s)".formatted(
                sourceSubfield,
                subfield
            ));
            subfield.setValue(sourceValue);
        });
    }

    @Override
    public void notifyChange(RecordEditationEvent event) {
        // Every event counts as a modification, whatever it contains.
        this.recordOperationTypeIds.add(2);
        log.debug("Received record editation event {}", event);
    }

    @Override
    public RecordEditation publish() throws IllegalStateException {
        // Only drafts can be published; an already active record throws IllegalStateException with
        // its status in the message.
        if (!isDraft()) {
            throw new IllegalStateException(String.format("Cannot set record as published, record %s is not a draft (status is %s)", record, record.getStatus()));
        }
        validate();

        record.setActive(true);
        this.recordOperationTypeIds.add(15);
        // Documents take the phase configured for the department, and all other records become
        // CATALOGED, which mapPhaseToStatus accepts only for authorities and documents.
        if (record instanceof Document) {
            changeCatalogizationPhase(publishingDocumentCatalogizationPhaseProvider.getOn(department));
        } else {
            changeCatalogizationPhase(RecordCatalogizationPhase.CATALOGED);
        }
        // The record is now active, so validate inside saveIfModified no longer returns early and
        // checks the required entry elements before saving.
        saveIfModified();
        return this;
    }

    @Override
    public synchronized RecordEditation saveIfModified() {
        if (this.recordOperationTypeIds.isEmpty()) {
            log.info("Not saving record, there is no modification");
            return this;
        }

        validate();

        // The saver returns the record to keep using, and it replaces the field, which is why that
        // field is not final. The ids are cleared only after save returns, so a failing validate
        // or save leaves them pending for a later call.
        record = this.recordSaver.save(RecordSaveRequest.createStandard(record, department, recordOperationTypeIds));
        this.recordOperationTypeIds.clear();

        return this;
    }

    private void validate() {

        // Drafts may be saved incomplete; only active records must have every entry element
        // filled.
        if (isDraft()) {
            return;
        }

        // The first missing entry element throws FieldsNotFilledValidationException, whose message
        // lists the fields that are filled, together with a native-language text for the user.
        recordEntryElementResolver.getMissingEntryElements(record.getFond(), record.getDetail()).forEach(type -> {
            String notEmptyFields = record.getFields().stream().filter(field -> !field.isEmpty()).map(Object::toString).collect(Collectors.joining(","));
            throw new FieldsNotFilledValidationException(String.format("Field %s must be filled, but is empty. Non-empty fields are %s", type, notEmptyFields), Texts.ofNative(String.format("Pole %s musí být vyplněné", type)));
        });
    }

    private RecordStatus mapPhaseToStatus(RecordCatalogizationPhase phase) {
        // Example: STUB gives BACKWARD_CATALOGING. CATALOGED gives NATIONAL for an Authority and
        // FINISHED_CATALOGING for a Document, and throws IllegalStateException for any other
        // record type.
        return switch (phase) {
            case STUB -> RecordStatus.BACKWARD_CATALOGING;
            case CATALOGING -> RecordStatus.STANDARD_DOCUMENT;
            case CATALOGED -> {
                if (record instanceof Authority) {
                    yield RecordStatus.NATIONAL;
                } else if (record instanceof Document) {
                    yield RecordStatus.FINISHED_CATALOGING;
                } else {
                    throw new IllegalStateException();
                }
            }
        };
    }

    private Integer mapStatusToRecordOperationType(RecordStatus status) {
        // Statuses without a case here, such as BACKWARD_CATALOGING from STUB or NATIONAL, all map
        // to 28.
        return switch (status) {
            case STANDARD_DOCUMENT -> 12;
            case FINISHED_CATALOGING -> 4;
            case SENT_TO_CASLIN -> 13;
            case ACCEPTED_BY_CASLIN -> 14;
            default -> 28;
        };
    }
}
