/*
 * Builds RecordEditation instances through a staged fluent chain: on(department), then
 * by(initiator), then ofNew(fond) or ofExisting(record), then optional settings, then build(). The
 * shared collaborators are packed into a Dependencies record and handed from stage to stage, so
 * each stage carries only what it needs plus the choices made so far. build() optionally swaps in
 * a custom detail, creates the default editation, and then layers optional wrappers for
 * empty-field compling and auto-saving.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordCatalogizationPhase;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.SimpleFieldContainer;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.User;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class RecordEditationFactory {

    @NonNull
    private final RecordFieldTypesLoader<EditableFieldType> recordEditableFieldTypesLoader;
    @NonNull
    private final RecordEntryElementResolver recordEntryElementResolver;
    @NonNull
    private final RecordSaver recordSaver;
    @NonNull
    private final MissingFieldTypesAdder missingFieldTypesAdder;
    @NonNull
    private final ContextualProvider<Department, RecordCatalogizationPhase> publishingDocumentCatalogizationPhaseProvider;

    /**
     * Each call starts a fresh chain, so settings made on one chain's FinalBuilder never leak into
     * another.
     */
    public UserAddingBuilder on(@NonNull Department department) {
        Dependencies dependencies = new Dependencies(this.recordEditableFieldTypesLoader, this.recordEntryElementResolver,
                this.recordSaver, this.missingFieldTypesAdder, this.publishingDocumentCatalogizationPhaseProvider);
        return new UserAddingBuilder(dependencies, department);
    }

    /**
     * Bundles the factory's collaborators so the nested static builders can reach them without
     * holding a reference to the factory.
     */
    private record Dependencies(@NonNull RecordFieldTypesLoader<EditableFieldType> recordEditableFieldTypesLoader,
                                @NonNull RecordEntryElementResolver recordEntryElementResolver,
                                @NonNull RecordSaver recordSaver,
                                @NonNull MissingFieldTypesAdder missingFieldTypesAdder,
                                @NonNull ContextualProvider<Department, RecordCatalogizationPhase> publishingDocumentCatalogizationPhaseProvider) { }

    @RequiredArgsConstructor
    public static class UserAddingBuilder {

        @NonNull
        private final Dependencies dependencies;

        @NonNull
        private final Department department;

        public RecordAddingBuilder by(@NonNull User initiator) {
            return new RecordAddingBuilder(dependencies, department, initiator);
        }
    }

    @RequiredArgsConstructor
    public static class RecordAddingBuilder {

        @NonNull
        private final Dependencies dependencies;

        @NonNull
        private final Department department;

        @NonNull
        private final User initiator;

        public FinalBuilder ofNew(@NonNull Fond fond) {
            // A new record starts as a draft of the given fond with an empty field container.
            cz.sollania.portaro.record.Record record = RichRecord.createDraft(fond, new SimpleFieldContainer<>());
            return new FinalBuilder(dependencies, department, initiator, record);
        }

        public FinalBuilder ofExisting(@NonNull cz.sollania.portaro.record.Record record) {
            // An existing record must already have a fond. A null fond throws NullPointerException
            // with the record in the message.
            Objects.requireNonNull(record.getFond(), String.format("Record %s has not fond", record));
            return new FinalBuilder(dependencies, department, initiator, record);
        }
    }

    @RequiredArgsConstructor
    public static class FinalBuilder {

        @NonNull
        private final Dependencies dependencies;

        @NonNull
        private final Department department;

        @NonNull
        private final User initiator;

        @NonNull
        private final cz.sollania.portaro.record.Record record;

        /**
         * Null means the record keeps its own detail.
         */
        private FieldContainer<Field<?,?>> customRecordDetail;
        /**
         * By default no wrappers are applied, so build() returns the bare DefaultRecordEditation.
         */
        private RecordAutoSavingPolicy autoSavingPolicy = RecordAutoSavingPolicy.MANUAL_ONLY;
        private boolean emptyFieldsAutoCompling = false;

        public FinalBuilder withDetail(@NonNull FieldContainer<Field<?,?>> customRecordDetail) {
            this.customRecordDetail = customRecordDetail;
            return this;
        }

        public FinalBuilder withRevisionSaving(RecordAutoSavingPolicy autoModificationSavePolicy) {
            this.autoSavingPolicy = autoModificationSavePolicy;
            return this;
        }

        public FinalBuilder withEmptyFieldsAutoCompling(boolean emptyFieldsAutoCompling) {
            this.emptyFieldsAutoCompling = emptyFieldsAutoCompling;
            return this;
        }

        public RecordEditation build() {
            if (customRecordDetail != null) {
                // This replaces the detail on the very record object passed to ofExisting, so the
                // caller's instance is changed too.
                record.setDetail(customRecordDetail);
            }
            RecordEditation editation = new DefaultRecordEditation(record,  department,
                    dependencies.recordEditableFieldTypesLoader, dependencies.recordEntryElementResolver,
                    dependencies.recordSaver, dependencies.missingFieldTypesAdder, dependencies.publishingDocumentCatalogizationPhaseProvider);
            if (emptyFieldsAutoCompling) {
                // Wrapping order matters: the auto-save wrapper is added last, so it is outermost.
                // With both options set the result is AutoSaveable(EmptyFieldsCompling(Default)).
                editation = new EmptyFieldsComplingRecordEditationWrapper(editation);
            }
            // Any policy other than MANUAL_ONLY adds the auto-save wrapper with that policy.
            if (autoSavingPolicy != RecordAutoSavingPolicy.MANUAL_ONLY) {
                editation = new AutoSaveableRecordEditationWrapper(editation, autoSavingPolicy);
            }
            return editation;
        }
    }
}
