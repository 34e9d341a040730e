/*
 * Decorates a RecordEditation so that every change passed through it can be saved at once. Reads
 * pass straight to the target. Each mutating call first runs on the target and then calls
 * autoSaveWhenAllowed. That method checks the policy and the target's draft state and then calls
 * saveIfModified with the department and authentication given at construction. The constructor
 * also runs this check once.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * General implementation of AutoSaveableRecordEditation with a configurable autosaving policy.
 * Changes of the wrapped editation are saved immediately
 * (when allowed by autosaving policy)
 */
public class AutoSaveableRecordEditationWrapper implements AutoSaveableRecordEditation {

    /**
     * All state lives in the target; the wrapper only adds the save step after each change.
     */
    @NonNull
    private final RecordEditation target;
    @NonNull
    private final RecordAutoSavingPolicy autoSavingPolicy;
    /**
     * These two are fixed at construction and reused for every automatic save, whatever values a
     * later call such as publish receives.
     */
    @NonNull
    private final Department savingDepartment;
    @NonNull
    private final UserAuthentication currentAuth;

    /**
     * Saving department and authentication are used for each automatic save.
     */
    public AutoSaveableRecordEditationWrapper(@NonNull RecordEditation target, @NonNull RecordAutoSavingPolicy autoSavingPolicy, @NonNull Department savingDepartment, @NonNull UserAuthentication currentAuth) {
        this.target = target;
        this.autoSavingPolicy = autoSavingPolicy;
        this.savingDepartment = savingDepartment;
        this.currentAuth = currentAuth;
        // Running the check here means any changes already in the target are saved as soon as the
        // wrapper is created, if the policy allows it.
        autoSaveWhenAllowed();
    }

    private void autoSaveWhenAllowed() {
        // Because && binds tighter than ||, AFTER_EACH_CHANGE_ALWAYS saves whether or not the
        // record is a draft. AFTER_EACH_CHANGE_WHEN_DRAFT saves only while the target is a draft,
        // and any other policy value never saves from here.
        if (autoSavingPolicy == RecordAutoSavingPolicy.AFTER_EACH_CHANGE_ALWAYS
                ||
                autoSavingPolicy == RecordAutoSavingPolicy.AFTER_EACH_CHANGE_WHEN_DRAFT
                    && isDraft()) {
            saveIfModified(savingDepartment, currentAuth);
        }
    }

    @Override
    public String getId() {
        return target.getId();
    }

    @Override
    public boolean isDraft() {
        return target.isDraft();
    }

    @Override
    public boolean isDeleted() {
        return target.isDeleted();
    }

    @Override
    public boolean isRevisionSaved() {
        return target.isRevisionSaved();
    }

    @Override
    public boolean isAuthority() {
        return target.isAuthority();
    }

    @Override
    @NonNull
    public Fond getFond() {
        return target.getFond();
    }

    @Override
    @NonNull
    public Record getRecord() {
        return target.getRecord();
    }

    @Override
    @NonNull
    public List<Field<?>> getFields() {
        return target.getFields();
    }

    @Override
    @NonNull
    public Stream<Field<?>> streamFields() {
        return target.streamFields();
    }

    @Override
    @NonNull
    public List<? extends EditableFieldType<?>> getSubfieldTypes() {
        return target.getSubfieldTypes();
    }

    @Override
    public Field<?> createField(@NonNull EmptyFieldCreation creation) {
        // Returns the created field, not the wrapper; the save runs after creation so the new
        // field is included.
        Field<?> topfield = target.createField(creation);
        autoSaveWhenAllowed();
        return topfield;
    }

    @Override
    public RecordEditation replaceAllFields(FieldContainer newFields) {
        target.replaceAllFields(newFields);
        autoSaveWhenAllowed();
        return this;
    }

    @Override
    public RecordEditation moveFields(FieldMovementCommand command) {
        target.moveFields(command);
        autoSaveWhenAllowed();
        return this;
    }

    @Override
    public RecordEditation changeFond(Fond fond) {
        target.changeFond(fond);
        autoSaveWhenAllowed();
        return this;
    }

    @Override
    public RecordEditation changeStatus(RecordStatus status, Department ctx) {
        target.changeStatus(status, ctx);
        autoSaveWhenAllowed();
        return this;
    }

    @Override
    public void copyTopfield(Field<?> targetField, Field<?> sourceTopfield) {
        // No autosave follows this call, unlike the other changing methods.
        target.copyTopfield(targetField, sourceTopfield);
    }

    @Override
    public RecordEditation publish(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) throws IllegalStateException {
        // After publishing, isDraft may change, which decides whether the WHEN_DRAFT policy still
        // saves.
        target.publish(ctx, currentAuth);
        autoSaveWhenAllowed();
        return this;
    }

    @Override
    public RecordEditation saveIfModified(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // Returns the wrapper rather than the target's result, so chained calls keep autosaving.
        target.saveIfModified(ctx, currentAuth);
        return this;
    }

    @Override
    public void notifyChange(RecordEditationEvent event) {
        // The event is delivered to the target first, so any change it triggers is in place before
        // the save check runs.
        target.notifyChange(event);
        autoSaveWhenAllowed();
    }
}
