/*
 * Builds the single record-merging bean by assembling a DefaultRecordMerger from injected
 * collaborators and wrapping it in a SecuredRecordMerger. Collaborators arrive through a
 * Lombok-generated constructor whose parameters follow field declaration order. The
 * ConstructorProperties list supplies the parameter names in that same order, so the list and the
 * field order must stay aligned. The class keeps no mutable state; every field is final and is
 * read only while the bean is being built.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.DependentRecordFieldDbProcInvalidator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.record.holding.RecordHoldingMergeTableWriteGenerator;
import cz.sollania.portaro.record.holding.RecordHoldingSourceLoader;
import cz.sollania.portaro.record.merge.AppserverAuthorityMerger;
import cz.sollania.portaro.record.merge.DefaultRecordDetailMerger;
import cz.sollania.portaro.record.merge.DefaultRecordMerger;
import cz.sollania.portaro.record.merge.RecordMerger;
import cz.sollania.portaro.record.merge.SecuredRecordMerger;
import cz.sollania.portaro.record.merge.TableWritesDocumentMerger;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.tx.TransactionTemplateFactory;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * Lazy on the configuration class also makes its Bean methods lazy, so recordMerger runs only when
 * something first asks for a RecordMerger.
 */
@Configuration
@Lazy
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "mappingAppserver",
        "dmlAppserverService",
        "appserverXmlMapper",
        "securityManager",
        "recordLoader",
        "departmentedRecordCanHaveExemplarsPredicate",
        "subtreeDepartmentedRecordHasExemplarsPredicate",
        "recordDeleter",
        "recordEditationFactory",
        "recordHoldingLoader",
        "recordHoldingSourceLoader",
        "recordOperationTypeLoader",
        "recordOperationTableWriteGenerator",
        "dbProcInvalidator",
        "taskQueueRefreshRecorIdsSaver",
        "defaultTransactionTemplateFactory",
        "fieldTypesByFondLoader",
        "recordCache"
})))
public class RecordMergeConfig {

    // Each NonNull field makes the generated constructor throw NullPointerException if Spring
    // passes null, so a missing dependency fails when the configuration is created rather than
    // during a merge.
    @NonNull
    private final MappingAppserverService mappingAppserver;
    @NonNull
    private final DmlAppserverService dmlAppserverService;
    @NonNull
    private final ObjectMapper appserverXmlMapper;
    @NonNull
    private final SecurityManager securityManager;
    @NonNull
    private final IdAndIdsLoadable<Record, UUID> recordLoader;
    // Two predicates of the same type are injected by distinct names; swapping the fields or the
    // ConstructorProperties entries would still compile but would pass each one into the other's
    // slot in the merger.
    @NonNull
    private final ContextualFunction<Record, Department, Boolean> departmentedRecordCanHaveExemplarsPredicate;
    @NonNull
    private final ContextualFunction<Record, Department, Boolean> subtreeDepartmentedRecordHasExemplarsPredicate;
    @NonNull
    private final RecordDeleter recordDeleter;
    @NonNull
    private final RecordEditationFactory recordEditationFactory;
    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;
    @NonNull
    private final RecordHoldingSourceLoader recordHoldingSourceLoader;
    @NonNull
    private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull
    private final TableWriteGenerator<RecordOperation> recordOperationTableWriteGenerator;
    @NonNull
    private final DependentRecordFieldDbProcInvalidator dbProcInvalidator;
    // The odd spelling is part of the bean name it resolves against, so correcting it here alone
    // would break injection.
    @NonNull
    private final Saver<List<UUID>, List<UUID>> taskQueueRefreshRecorIdsSaver;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;
    @NonNull
    private final DynamicCache<Record> recordCache;

    @Bean
    public RecordMerger recordMerger() {
        // The holding-merge table write generator is created here from the two holding loaders
        // rather than injected. It is used only inside the TableWritesDocumentMerger. The
        // transaction template is taken from the factory once, at bean creation, and the same
        // instance is reused for every merge.
        RecordMerger pure = new DefaultRecordMerger(
                new DefaultRecordDetailMerger(recordEditationFactory, recordHoldingLoader, fieldTypesByFondLoader),
                new TableWritesDocumentMerger(
                        dmlAppserverService,
                        recordDeleter,
                        new RecordHoldingMergeTableWriteGenerator(recordHoldingLoader, recordHoldingSourceLoader),
                        recordOperationTypeLoader,
                        recordOperationTableWriteGenerator
                ),
                new AppserverAuthorityMerger(appserverXmlMapper, mappingAppserver),
                recordLoader,
                departmentedRecordCanHaveExemplarsPredicate,
                subtreeDepartmentedRecordHasExemplarsPredicate,
                dbProcInvalidator,
                taskQueueRefreshRecorIdsSaver,
                defaultTransactionTemplateFactory.get(),
                recordCache
        );
        // Only the wrapper is registered. The undecorated merger exists solely as a local
        // variable, so any injection point asking for RecordMerger receives the
        // SecuredRecordMerger.
        return new SecuredRecordMerger(securityManager, pure);
    }

}
