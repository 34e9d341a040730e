/*
 * Saves an edited exemplar in one transactional method. It first loads the record and works out
 * the sequence numbers the exemplar takes. For a new exemplar it then generates the id and, when
 * absent, the order. Next it writes the main entity and any type-specific row, advances each used
 * sequence by a plain SQL update, and logs a record operation. Last, it hands the saved exemplar
 * to every registered cache deleter. The list of cache deleters, filled through
 * withCacheDeletable, is the only state that changes after construction.
 */
package cz.sollania.portaro.exemplar.edit;

import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.BasicExemplar;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSequenceItemLoader;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.UpdateQuery;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.transaction.annotation.Transactional;

/**
 * Saves an exemplar directly to the database: the kat1_5 row by JPA (a new exemplar gets its id
 * from the exemplar id sequence and, without an order, the next order within its record), the
 * binding (vazba) or issue (issues) row, the moves of the access number and signature sequences
 * the exemplar takes its numbers from, and the record operation (exemplar creation or editation).
 */
@RequiredArgsConstructor
public class JpaExemplarSaver implements Saver<EditedExemplar, Exemplar> {

    /**
     * Given a record id, gives the next order for an exemplar of that record. It is used only when
     * a new exemplar arrives without an order.
     */
    @NonNull private final ContextualProvider<UUID, Integer> exemplarNextOrderProvider;
    /**
     * Generates the id of a new exemplar from the department context of the save.
     */
    @NonNull private final ContextualProvider<Department, @NonNull Integer> exemplarIdProvider;
    @NonNull private final Saver<ExemplarEntity, ExemplarEntity> exemplarEntitySaver;
    @NonNull private final Saver<IssueEntity, IssueEntity> issueEntitySaver;
    @NonNull private final Saver<BindingEntity, BindingEntity> bindingEntitySaver;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final ExemplarSequenceItemLoader<AccessNumberSequenceItem> accessNumberSequenceItemLoader;
    @NonNull private final ExemplarSequenceItemLoader<SignatureSequenceItem> signatureSequenceItemLoader;
    @NonNull private final SignatureSequenceLoader signatureSequenceLoader;
    @NonNull private final AccessNumberSequenceLoader accessNumberSequenceLoader;
    @NonNull private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull private final Saver<RecordOperation, RecordOperation> recordOperationSaver;
    @NonNull private final ByIdLoadable<? extends Record, UUID> recordLoader;
    /**
     * Deleters are called in the order they were added, and one added twice is called twice.
     */
    private final List<CacheDeleter<? super Exemplar>> cacheDeletables = new ArrayList<>();

    /**
     * Adds a cache deleter called with each saved exemplar.
     */
    public void withCacheDeletable(@NonNull CacheDeleter<? super Exemplar> cacheDeletable) {
        cacheDeletables.add(cacheDeletable);
    }

    @Transactional
    @Override
    public @NonNull Exemplar save(@NonNull EditedExemplar exemplar) {
        // Taken before an id is set on the saved exemplar below, so it still marks a creation when
        // the operation type is chosen at the end.
        boolean creation = exemplar.getId() == null;
        Record record = recordLoader.getById(exemplar.getRecordId());
        // Worked out from the exemplar as submitted and its record, before any id or order is set
        // on the exemplar that gets stored.
        List<ExemplarSequenceAdvance> sequenceAdvances = ExemplarSequenceAdvance.of(exemplar, record, accessNumberSequenceItemLoader, signatureSequenceItemLoader, signatureSequenceLoader, accessNumberSequenceLoader);

        // This BasicExemplar, not the incoming edit, receives the generated id and order and is
        // what gets stored and returned.
        BasicExemplar saved = AppserverExemplarSaver.basicExemplarOf(exemplar);
        if (creation) {
            saved.setId(exemplarIdProvider.getOn(exemplar.getCtx()));
            // An order the user gave is kept. Only a missing one is filled with the record's next
            // order.
            if (saved.getOrder() == null) {
                saved.setOrder(exemplarNextOrderProvider.getOn(exemplar.getRecordId()));
            }
        }
        saved.setLastModificationDate(exemplar.getLastModificationDate());

        // The main row goes first; the binding or issue row after it reuses saved.getId() as its
        // key.
        exemplarEntitySaver.save(toEntity(saved));
        // Exemplars of other types get no extra row.
        if (saved.getType() == ExemplarType.BINDING) {
            bindingEntitySaver.save(new BindingEntity(saved.getId(), saved.getBundledVolumeNumber(), saved.getBundledVolumeYear(), saved.getBundledVolumeIssueRange()));
        } else if (saved.getType() == ExemplarType.ISSUE) {
            issueEntitySaver.save(new IssueEntity(saved.getId(), saved.getIssueName(), saved.getIssueEvidenceNumber()));
        }

        // Each advance becomes one UPDATE of its table. It sets the advance's number column to the
        // advance's number, limited by equality on every one of its key columns.
        for (ExemplarSequenceAdvance advance : sequenceAdvances) {
            UpdateQuery uq = queryFactory.newUpdateQuery();
            uq.update(advance.table());
            uq.set().add(advance.numberColumn(), advance.number());
            advance.keyCols().forEach((column, value) -> uq.where().and().eq(column, value));
            jdbcTemplate.update(uq.getSql(), uq.getParamMap());
        }

        // For example, an exemplar submitted without an id is logged with ID_EXEMPLAR_CREATION,
        // and one with an id with ID_EXEMPLAR_EDITATION.
        RecordOperationType operationType = recordOperationTypeLoader.getById(creation ? RecordOperationType.ID_EXEMPLAR_CREATION : RecordOperationType.ID_EXEMPLAR_EDITATION);
        recordOperationSaver.save(new RecordOperation(UUID.randomUUID(), null, record, exemplar.getCtx(),
                exemplar.getCurrentAuth().getActiveUser(), operationType, Instant.now()));
        // Runs after all writes and the operation log, so deleters see the exemplar with its
        // generated id and order.
        cacheDeletables.forEach(cacheDeletable -> cacheDeletable.deleteFromCache(saved));
        return saved;
    }

    /**
     * Flattens the exemplar into entity columns. Referenced objects become their ids through idOf,
     * and a missing price leaves both amount and currency null.
     */
    private static ExemplarEntity toEntity(Exemplar e) {
        return new ExemplarEntity(
                e.getId(),
                e.getDocumentId(),
                e.getRecordId(),
                idOf(e.getDepartment()),
                e.getNote(),
                e.getInternalNote(),
                e.getOrder(),
                idOf(e.getFond()),
                idOf(e.getLocation()),
                idOf(e.getStatus()),
                idOf(e.getLoanCategory()),
                idOf(e.getThematicGroup()),
                idOf(e.getAcquisitionWay()),
                idOf(e.getAccount()),
                idOf(e.getCustomValue()),
                idOf(e.getType()),
                e.getAccessNumber(),
                e.getSignature(),
                e.getBarCode(),
                e.getPrice() == null ? null : e.getPrice().amount(),
                e.getPrice() == null ? null : e.getPrice().currency().getId(),
                e.getQuantity(),
                e.getVolumeId(),
                e.getDiscardionId(),
                e.getCreationDate(),
                e.getLastModificationDate(),
                e.getAcquisitionYear(),
                e.getInvoiceNumber(),
                e.getInvoiceItem(),
                e.getOwner(),
                e.getSupplier(),
                e.getAttachments());
    }

    /**
     * Null-safe id extraction: an absent reference yields a null column instead of failing.
     */
    private static <ID> @Nullable ID idOf(@Nullable Identified<ID> identified) {
        return identified == null ? null : identified.getId();
    }
}
