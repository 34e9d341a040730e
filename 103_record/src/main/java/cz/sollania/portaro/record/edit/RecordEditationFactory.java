/*
 * Assembles RecordEditation objects through a chain of builders. An entry method fixes the
 * department context and the holding departments, RecordAddingBuilder chooses a new draft or a
 * copy of an existing record, and FinalBuilder collects options before build stacks wrappers
 * around a DefaultRecordEditation. The inner builders are non-static, so every editation they
 * build receives the dependencies injected into this factory.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RecordStatusResolver;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.SimpleFieldContainer;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueCommandResolver;
import cz.sollania.portaro.record.edit.fieldshierarchy.FieldValueCommandResolver;
import cz.sollania.portaro.record.edit.fieldshierarchy.SetFieldValueRequest;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.record.load.RecordFieldsLoader;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class RecordEditationFactory {

    @NonNull
    private final RecordFieldTypesLoader missingAddingRecordEditableFieldTypesLoader;

    @NonNull
    private final RecordValidator recordValidator;

    @NonNull
    private final RecordSaver recordSaver;

    @NonNull
    private final FieldTypesByFondLoader unknownSupportingEditableTopfieldTypeLoader;

    @NonNull
    private final ContextualProvider<Department, RecordStatus> publishingDocumentRecordStatusProvider;

    @NonNull
    private final RecordHoldingUpserter recordHoldingUpserter;

    @NonNull
    private final FieldValueCommandResolver fieldValueCommandResolver;

    @NonNull
    private final ByIdLoadable<FieldType<?>, FieldTypeId> fieldTypeLoader;

    @NonNull
    private final RecordFieldEditor recordFieldEditor;

    @NonNull
    private final RecordFieldsLoader recordFieldsLoader;

    @NonNull
    private final DefaultFieldValueCommandResolver defaultFieldValueCommandResolver;

    /**
     * Handed to LockCheckingRecordEditation together with the built editation, taking the record
     * and a Department as the context argument.
     */
    @NonNull
    private final ContextualFunction<Record, Department, @NonNull Boolean> recordLockedContextualPredicate;

    @NonNull
    private final RecordStatusResolver recordStatusResolver;


    /**
     * The context department is also the only holding, so the holdings list is just [ctx].
     */
    public RecordAddingBuilder on(@NonNull Department ctx) {
        return new RecordAddingBuilder(HoldingContext.ofHoldingContext(ctx));
    }

    /**
     * The given holdings are used as they are and ctx is not added to them. For example, ctx A
     * with holdings [B, C] keeps holdings [B, C].
     */
    public RecordAddingBuilder withHoldingsWithoutCtx(@NonNull List<Department> holdings, @NonNull Department ctx) {
        return new RecordAddingBuilder(HoldingContext.withoutCtx(holdings, ctx));
    }

    public RecordAddingBuilder withNoHoldings(@NonNull Department ctx) {
        return new RecordAddingBuilder(HoldingContext.withoutCtx(List.of(), ctx));
    }


    public record HoldingContext(@NonNull Department ctx, @NonNull List<Department> holdings) {

        public static HoldingContext ofHoldingContext(@NonNull Department ctx) {
            return new HoldingContext(ctx, List.of(ctx));
        }

        public static HoldingContext withoutCtx(@NonNull List<Department> holdings, @NonNull Department ctx) {
            return new HoldingContext(ctx, holdings);
        }

        /**
         * Used by ofExisting to keep the context department while dropping every holding.
         */
        private HoldingContext withNoHoldings() {
            return new HoldingContext(ctx, List.of());
        }

    }

    @RequiredArgsConstructor
    public class RecordAddingBuilder {

        @NonNull
        private final HoldingContext holdingContext;

        /**
         * Read at the moment ofNew creates the draft, so ofExternal must be called before ofNew to
         * take effect. ofExisting ignores it.
         */
        private boolean external;

        public RecordAddingBuilder ofExternal() {
            this.external = true;
            return this;
        }
        public FinalBuilder ofNew(UUID recordId, @NonNull Fond fond) {
            Record record = Record.createDraft(RecordIdFondPair.ofNoNativeName(recordId, fond), external, new SimpleFieldContainer());
            return new FinalBuilder(holdingContext, record);
        }

        public FinalBuilder ofNew(@NonNull Fond fond) {
            return ofNew(UuidGenerator.forIdentifier(), fond);
        }

        /**
         * The draft gets the container returned by detail.copy for the newly generated id and
         * fond, not detail itself.
         */
        public FinalBuilder ofNew(@NonNull Fond fond, @NonNull FieldContainer detail) {
            RecordIdFondPair recordIdFondPair = RecordIdFondPair.ofNoNativeName(UuidGenerator.forIdentifier(), fond);
            Record record = Record.createDraft(recordIdFondPair, external, detail.copy(recordIdFondPair, null));
            return new FinalBuilder(holdingContext, record);
        }

        public FinalBuilder ofExisting(@NonNull Record record) {
            // The explicit check fails with a message naming the record, before isAdoptingEdited
            // would be called on a null fond.
            Objects.requireNonNull(record.getFond(), () -> "Record %s has no fond".formatted(record));
            // Holdings are kept only when the record's fond is adopting edited records; otherwise
            // the editation gets an empty holdings list. The builder then works on record.copy(),
            // not on the passed instance.
            HoldingContext newHoldingContext = record.getFond().isAdoptingEdited() ? holdingContext : holdingContext.withNoHoldings();
            return new FinalBuilder(newHoldingContext, record.copy());
        }

    }

    @RequiredArgsConstructor
    public class FinalBuilder {

        @NonNull
        private final HoldingContext holdingContext;

        @NonNull
        private final Record record;

        private boolean defaultInitialValuesFill = false;

        /**
         * Passed to DefaultRecordEditation as its machine-editation flag and set only by
         * byMachineEditation.
         */
        private boolean machineEditation = false;

        /**
         * Null means no custom values. Any non-null map, even an empty one, makes build add the
         * custom-values wrapper.
         */
        private Map<String, SetFieldValueRequest> customInitialValues = null;

        public FinalBuilder withDefaultInitialValuesFilled() {
            defaultInitialValuesFill = true;
            return this;
        }

        public FinalBuilder withCustomInitialValues(Map<String, SetFieldValueRequest> initialValues) {
            customInitialValues = initialValues;
            return this;
        }

        public FinalBuilder byMachineEditation() {
            machineEditation = true;
            return this;
        }

        /**
         * The wrapping order is fixed. The default-values wrapper, when enabled, wraps the base
         * editation, and the custom-values wrapper wraps that. The lock-checking editation is
         * always outermost, so it is the object every caller receives. Both value wrappers get the
         * context department and currentAuth.
         */
        public RecordEditation build(@NonNull UserAuthentication currentAuth) {
            RecordEditation editation = new DefaultRecordEditation(
                    record, holdingContext.ctx, holdingContext.holdings, machineEditation,
                    missingAddingRecordEditableFieldTypesLoader, recordValidator, recordSaver, unknownSupportingEditableTopfieldTypeLoader, publishingDocumentRecordStatusProvider, recordHoldingUpserter, recordFieldsLoader, recordStatusResolver);
            if (defaultInitialValuesFill) {
                editation = new DefaultInitialValuesFillingRecordEditationWrapper(editation, recordFieldEditor, defaultFieldValueCommandResolver, holdingContext.ctx, currentAuth);
            }
            if (customInitialValues != null) {
                editation = new CustomInitialValuesFillingRecordEditationWrapper(editation, fieldTypeLoader, recordFieldEditor, fieldValueCommandResolver, holdingContext.ctx, customInitialValues, currentAuth);
            }
            return new LockCheckingRecordEditation(editation, recordLockedContextualPredicate);
        }

    }

}
