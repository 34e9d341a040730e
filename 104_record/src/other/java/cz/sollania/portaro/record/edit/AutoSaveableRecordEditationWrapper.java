/*
 * Wraps another record editation and forwards every call to it, adding an automatic save after
 * mutating calls when the configured policy allows. Reads go straight to the target. createField,
 * setDatafieldIndicators, changeFond, changeCatalogizationPhase, publish and notifyChange delegate
 * first and then run the policy check, which calls saveIfModified. Whether that save writes
 * anything is up to the target's saveIfModified.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordCatalogizationPhase;
import cz.sollania.portaro.record.detail.EditedField;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public class AutoSaveableRecordEditationWrapper implements AutoSaveableRecordEditation {

    @NonNull
    private final RecordEditation target;

    @NonNull
    private final RecordAutoSavingPolicy autoSavingPolicy;

    public AutoSaveableRecordEditationWrapper(@NonNull RecordEditation target, @NonNull RecordAutoSavingPolicy autoSavingPolicy) {
        this.target = target;
        this.autoSavingPolicy = autoSavingPolicy;
        // Runs the policy once at construction, so changes the target already holds when it is
        // wrapped may be saved immediately.
        autoSaveWhenAllowed();
    }

    /**
     * AFTER_EACH_CHANGE_ALWAYS saves in every case, and AFTER_EACH_CHANGE_WHEN_DRAFT saves only
     * while the target reports a draft; any other policy value never saves here. isDraft is read
     * after the delegated change has been applied.
     */
    private void autoSaveWhenAllowed() {
        if (
                this.autoSavingPolicy == RecordAutoSavingPolicy.AFTER_EACH_CHANGE_ALWAYS ||
                        (this.autoSavingPolicy == RecordAutoSavingPolicy.AFTER_EACH_CHANGE_WHEN_DRAFT && isDraft())
        ) {
            saveIfModified();
        }
    }

    @Override
    public String getId() {
        return (String)this.target.getId();
    }

    @Override
    public boolean isDraft() {
        return this.target.isDraft();
    }

    @Override
    public boolean isDeleted() {
        return this.target.isDeleted();
    }

    @Override
    public boolean isRevisionSaved() {
        return this.target.isRevisionSaved();
    }

    @Override
    public boolean isAuthority() {
        return this.target.isAuthority();
    }

    @Override
    public Fond getFond() {
        return this.target.getFond();
    }

    @Override
    public Record getRecord() {
        return this.target.getRecord();
    }

    @Override
    public Department getDepartment() {
        return this.target.getDepartment();
    }

    @Override
    public List<EditedField> getFields() {
        return this.target.getFields();
    }

    @NonNull
    @Override
    public List<? extends EditableFieldType> getSubfieldTypes() {
        return this.target.getSubfieldTypes();
    }

    @Override
    public EditedField createField(@NonNull EmptyFieldCreation creation) {
        EditedField topfield = this.target.createField(creation);
        autoSaveWhenAllowed();
        return topfield;
    }

    @Override
    public void setDatafieldIndicators(UUID fieldId, Indicator ind1, Indicator ind2) {
        this.target.setDatafieldIndicators(fieldId, ind1, ind2);
        autoSaveWhenAllowed();
    }

    @Override
    public RecordEditation changeFond(Fond fond) {
        this.target.changeFond(fond);
        autoSaveWhenAllowed();
        // Returns the wrapper rather than the target, so chained calls keep going through the
        // auto-save path.
        return this;
    }

    @Override
    public RecordEditation changeCatalogizationPhase(RecordCatalogizationPhase status) {
        this.target.changeCatalogizationPhase(status);
        autoSaveWhenAllowed();
        return this;
    }

    @Override
    public void copyTopfield(EditedField targetField, Field<?, ?> sourceTopfield) {
        this.target.copyTopfield(targetField, sourceTopfield);
    }

    @Override
    public RecordEditation publish() throws IllegalStateException {
        this.target.publish();
        autoSaveWhenAllowed();
        return this;
    }

    @Override
    public RecordEditation saveIfModified() {
        // Forwards unconditionally; the policy only governs the implicit saves made after changes.
        this.target.saveIfModified();
        return this;
    }

    @Override
    public void notifyChange(RecordEditationEvent event) {
        this.target.notifyChange(event);
        autoSaveWhenAllowed();
    }
}
