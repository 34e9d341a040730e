/*
 * Turns one edited exemplar into an ordered list of table writes, sends them as a single statement
 * and returns the unwrapped exemplar with its id. save builds the kat1_5 row through
 * addExemplarCols, adds a subtable row chosen by the exemplar type, the sequence moves from
 * ExemplarSequenceAdvance and the record operation rows. Only after the statement returns does it
 * fill in the generated id and call the registered cache deleters. The record is loaded first
 * because the sequence moves and the operation both need it.
 */
package cz.sollania.portaro.exemplar.edit;

import static cz.sollania.portaro.exemplar.ExemplarRowMapper.*;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.appserver.mapping.AppserverSaveResponseHandler;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.exemplar.BasicExemplar;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarProxy;
import cz.sollania.portaro.exemplar.ExemplarSequenceItemLoader;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Saves an exemplar by table writes sent to the appserver (POST /dml) in one request: the kat1_5
 * row (insert of a new exemplar, whose id the appserver generates, or update), the binding (vazba)
 * or issue (issues) row, the moves of the access number and signature sequences the exemplar takes
 * its numbers from, and the record operation (exemplar creation or editation, or its deletion when
 * it is saved with the deleted status 0, as ExemplarDeleterAppserver deletes it).
 */
@RequiredArgsConstructor
public class AppserverExemplarSaver implements Saver<EditedExemplar, Exemplar> {

    public static final String BINDING_TABLE = "vazba";
    public static final String ISSUE_TABLE = "issues";
    public static final String FK_EX = "fk_ex";

    @NonNull private final DmlAppserverService dmlAppserverService;
    @NonNull private final ExemplarSequenceItemLoader<AccessNumberSequenceItem> accessNumberSequenceItemLoader;
    @NonNull private final ExemplarSequenceItemLoader<SignatureSequenceItem> signatureSequenceItemLoader;
    @NonNull private final SignatureSequenceLoader signatureSequenceLoader;
    @NonNull private final AccessNumberSequenceLoader accessNumberSequenceLoader;
    @NonNull private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull private final TableWriteGenerator<RecordOperation> recordOperationTableWriteGenerator;
    @NonNull private final ByIdLoadable<? extends Record, UUID> recordLoader;
    /**
     * Empty until withCacheDeletable adds deleters; they are called in the order they were added,
     * after each save whose statement returned.
     */
    private final List<CacheDeleter<? super Exemplar>> cacheDeletables = new ArrayList<>();

    /**
     * Adds a cache deleter called with each saved exemplar.
     */
    public void withCacheDeletable(@NonNull CacheDeleter<? super Exemplar> cacheDeletable) {
        cacheDeletables.add(cacheDeletable);
    }

    @Override
    public @NonNull Exemplar save(@NonNull EditedExemplar exemplar) {
        // A missing id marks a new exemplar, so its kat1_5 row is inserted and the appserver
        // generates ID_EX; otherwise the row with that id is updated.
        boolean creation = exemplar.getId() == null;
        // Loaded before any write because the sequence moves need the record's fond and the record
        // operation refers to the record.
        Record record = recordLoader.getById(exemplar.getRecordId());
        List<TableWrite> writes = new ArrayList<>();

        TableWrite exemplarWrite = creation
                ? TableWrite.createInsert(TABLE)
                : TableWrite.createUpdate(TABLE).addWhereCol(ID_EX, exemplar.getId());
        addExemplarCols(exemplarWrite, exemplar);
        writes.add(exemplarWrite);

        // Only binding and issue exemplars get a subtable row; any other type writes just the
        // kat1_5 row, the sequence moves and the operation.
        if (exemplar.getType() == ExemplarType.BINDING) {
            writes.add(subtableWrite(BINDING_TABLE, creation, exemplar.getId())
                    .addCol(VOLUME, exemplar.getBundledVolumeNumber())
                    .addCol(ROK_VOL, exemplar.getBundledVolumeYear())
                    .addCol(ROZM_CISEL, exemplar.getBundledVolumeIssueRange()));
        } else if (exemplar.getType() == ExemplarType.ISSUE) {
            writes.add(subtableWrite(ISSUE_TABLE, creation, exemplar.getId())
                    .addCol(NAZEV_CISLA, exemplar.getIssueName())
                    .addCol(EVID_CISLO, exemplar.getIssueEvidenceNumber()));
        }

        // One update per sequence row that the saved access number or signature moves. Each row is
        // selected by all its key columns (fond, location, prefix, length, suffix) and gets the
        // taken number. When no number is taken, nothing is added here.
        for (ExemplarSequenceAdvance advance : ExemplarSequenceAdvance.of(exemplar, record, accessNumberSequenceItemLoader, signatureSequenceItemLoader, signatureSequenceLoader, accessNumberSequenceLoader)) {
            TableWrite sequenceWrite = TableWrite.createUpdate(advance.table());
            advance.keyCols().forEach(sequenceWrite::addWhereCol);
            writes.add(sequenceWrite.addCol(advance.numberColumn(), advance.number()));
        }

        // An existing exemplar saved with status id 0 counts as a deletion; a new exemplar is
        // always a creation, even with status 0. Example: id 42 with status 0 gives
        // ID_EXEMPLAR_DELETION, and id 42 with status 3 gives ID_EXEMPLAR_EDITATION.
        boolean deletion = !creation && exemplar.getStatus() != null && exemplar.getStatus().getId() == 0;
        RecordOperationType operationType = recordOperationTypeLoader.getById(creation ? RecordOperationType.ID_EXEMPLAR_CREATION
                : deletion ? RecordOperationType.ID_EXEMPLAR_DELETION : RecordOperationType.ID_EXEMPLAR_EDITATION);
        // The operation gets a fresh random id, the save department and the active user, and is
        // stamped with the current time; its rows go in the same request as the exemplar writes.
        writes.addAll(recordOperationTableWriteGenerator.generateWrites(new RecordOperation(UUID.randomUUID(), null, record,
                exemplar.getCtx(), exemplar.getCurrentAuth().getActiveUser(), operationType, Instant.now())));

        // All writes go in one call. The handler reads the integer ID_EX of the kat1_5 row, and
        // that value is used only for a creation.
        Integer generatedId = dmlAppserverService.executeStatement(writes, AppserverSaveResponseHandler.forConcreteColumnIntegerId(TABLE, ID_EX));

        // The innermost BasicExemplar is returned rather than the EditedExemplar wrapper, so the
        // save department and authentication do not travel with the result.
        BasicExemplar saved = basicExemplarOf(exemplar);
        if (creation) {
            saved.setId(generatedId);
        }
        // Copied because EditedExemplar may override the last modification date, and the unwrapped
        // object would not otherwise carry it.
        saved.setLastModificationDate(exemplar.getLastModificationDate());
        // Caches are cleared only after the statement returned; a failing statement throws before
        // this line and leaves them as they were.
        cacheDeletables.forEach(cacheDeletable -> cacheDeletable.deleteFromCache(saved));
        return saved;
    }

    /**
     * On creation the exemplar has no id yet, so the row's fk_ex refers to the ID_EX column of the
     * kat1_5 insert instead of holding a value. On edit, an upsert keyed by fk_ex writes the row
     * whether or not it already exists.
     */
    private static TableWrite subtableWrite(String table, boolean creation, @Nullable Integer exemplarId) {
        return creation
                ? TableWrite.createInsert(table).addReferringCol(FK_EX, TABLE, ID_EX)
                : TableWrite.createUpsert(table).addWhereCol(FK_EX, exemplarId);
    }

    /**
     * Writes every kat1_5 column the saver sets, giving related objects by their ids. A null
     * related object writes null, and a null price writes null for both the amount and the
     * currency.
     */
    private static void addExemplarCols(TableWrite write, Exemplar exemplar) {
        write.addCol(FK_ZAZ, exemplar.getDocumentId())
                .addCol(RECORD_ID, exemplar.getRecordId())
                .addCol(FK_PUJC, idOf(exemplar.getDepartment()))
                .addCol(POZNAMKA, exemplar.getNote())
                .addCol(INTERNI_POZNAMKA, exemplar.getInternalNote())
                .addCol(PORADI, exemplar.getOrder())
                .addCol(FK_DOKFOND, idOf(exemplar.getFond()))
                .addCol(FK_LOKACE, idOf(exemplar.getLocation()))
                .addCol(FK_STATUS, idOf(exemplar.getStatus()))
                .addCol(FK_VYPKAT, idOf(exemplar.getLoanCategory()))
                .addCol(FK_TEMSKUP, idOf(exemplar.getThematicGroup()))
                .addCol(FK_ZPNAB, idOf(exemplar.getAcquisitionWay()))
                .addCol(FK_UCTU, idOf(exemplar.getAccount()))
                .addCol(POMOCNE, idOf(exemplar.getCustomValue()))
                .addCol(TYP_CISLA, idOf(exemplar.getType()))
                .addCol(PRIR_CISLO, exemplar.getAccessNumber())
                .addCol(SIGNATURA, exemplar.getSignature())
                .addCol(BAR_COD, exemplar.getBarCode())
                .addCol(CENA, exemplar.getPrice() == null ? null : exemplar.getPrice().amount())
                .addCol(MENA, exemplar.getPrice() == null ? null : exemplar.getPrice().currency().getId())
                .addCol(POCET_KS, exemplar.getQuantity())
                .addCol(FK_VOLUME, exemplar.getVolumeId())
                // fk_ubytek is not written: the discard and its restoration set it, and an edited exemplar does not carry it
                .addCol(ROK_PRIR, exemplar.getAcquisitionYear())
                .addCol(CIS_FAK, exemplar.getInvoiceNumber())
                .addCol(FK_POLFAK, exemplar.getInvoiceItem())
                .addCol(UZIVATEL, exemplar.getOwner())
                .addCol(DODAVATEL, exemplar.getSupplier())
                .addCol(PRILOHY, exemplar.getAttachments())
                .addDateCol(DATUM, exemplar.getCreationDate(), false)
                .addDateCol(DATCAS, exemplar.getLastModificationDate(), true);
    }

    /**
     * Null-safe id of a related object, so an unset related value is written as null rather than
     * failing.
     */
    private static @Nullable Object idOf(@Nullable Identified<?> identified) {
        return identified == null ? null : identified.getId();
    }

    /**
     * The exemplar object under the proxies (edited exemplar, ...), which gets the generated id.
     */
    static BasicExemplar basicExemplarOf(Exemplar exemplar) {
        // Unwraps nested proxies one level per pass until it reaches a non-proxy. Anything other
        // than a BasicExemplar at the bottom cannot take the generated id and fails with
        // IllegalStateException.
        Exemplar current = exemplar;
        while (current instanceof ExemplarProxy proxy) {
            current = proxy.getExemplar();
        }
        if (current instanceof BasicExemplar basicExemplar) {
            return basicExemplar;
        }
        throw new IllegalStateException("Cannot save exemplar of type %s".formatted(current.getClass().getSimpleName()));
    }
}
