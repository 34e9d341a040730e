/*
 * Discards an exemplar together with every exemplar of its bundle. discard() first sets the
 * discarded status on those exemplar objects in memory. The private generators then turn the
 * command into table writes: the ubytky discard row, the kat1_5 status updates, a record operation
 * and any sequence move. All of them go to DmlAppserverService in one call. The status updates
 * read the status from the exemplar objects, so the setStatus calls must come before the writes
 * are generated; nothing is written before executeStatement.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.SorterStringBuilder;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class AppserverExemplarDiscarder implements ExemplarDiscarder {

    @NonNull
    private final DmlAppserverService service;

    @NonNull
    private final ExemplarLoader exemplarLoader;

    @NonNull
    private final Provider<ExemplarStatus> discardedExemplarStatusProvider;

    @NonNull
    private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;

    @NonNull
    private final TableWriteGenerator<RecordOperation> recordOperationTableWriteGenerator;

    @NonNull
    private final ByIdLoadable<? extends Record, UUID> recordLoader;

    @NonNull
    private final DiscardNumberSequenceItemLoader<DiscardNumberSequenceItem> fromSequenceDiscardNumberSequenceItemLoader;

    /**
     * Every change goes into one list and is sent in a single executeStatement call. The discard
     * row comes first because the exemplar update refers back to its generated id. An exemplar
     * already discarded is refused, as it has its discard row.
     */
    @Override
    public void discard(ExemplarDiscardCommand req) {
        if (req.getExemplar().isDiscarded()) {
            throw new IllegalStateException("Exemplář je již vyřazený, nelze jej vyřadit znovu");
        }
        //set new status for ex
        req.getExemplar().setStatus(discardedExemplarStatusProvider.get());

        //load all for bundle
        List<Exemplar> issuesOfBundle = exemplarLoader.getAllByBundle(req.getExemplar());
        //set new status for ex ofBundle
        for (Exemplar issueOfBundle : issuesOfBundle) {
            issueOfBundle.setStatus(discardedExemplarStatusProvider.get());
        }

        List<TableWrite> all = new ArrayList<>();
        all.addAll(generateUbytekDmls(req));
        all.addAll(generateAllOfBundleDmls(issuesOfBundle));
        all.addAll(generateWriteToOperationsTable(req));
        // Sequence writes go last; they set columns by the sequence id and refer to no row written
        // earlier in the list.
        all.addAll(generateSequenceDmls(req));
        //save
        service.executeStatement(all);
    }

    /**
     * Returns the discard upsert and then the exemplar update; the update takes fk_ubytek from the
     * id generated for the ubytky row, so the order within this list must stay.
     */
    private List<TableWrite> generateUbytekDmls(ExemplarDiscardCommand req) {
        // datum_ubyt is the time the write is generated; triduby is the sort key built from the
        // discard number, which the discard number loader orders by.
        TableWrite decrease = TableWrite.createUpsert("ubytky")
                .addWhereCol("id_ubytek", 0)
                .addCol("fk_zaz", req.getExemplar().getDocumentId())
                .addCol("ubyt_cislo", req.getDiscardNumber())
                .addCol("duvod_uby", req.getReason())
                .addDateCol("datum_ubyt", new Date(), false)
                .addCol("fk_dokfond", req.getExemplar().getFond())
                .addCol("zpus_nahr", req.getReplacementWay())
                .addCol("cena_uby", req.getCost())
                .addCol("cis_porady", req.getConsultationNumber())
                .addCol("triduby", SorterStringBuilder.parseAndBuild(req.getDiscardNumber()));

        // fk_status gets the status set in discard(), so this write records the discard only
        // because setStatus ran before it.
        TableWrite exemplar = TableWrite.createUpdate("kat1_5")
                .addReferringCol("fk_ubytek", "ubytky", "id_ubytek")
                .addWhereCol("id_ex", req.getExemplar())
                .addCol("fk_status", req.getExemplar().getStatus());
        return List.of(decrease, exemplar);
    }

    /**
     * A discard number taken from a discard number sequence moves that sequence on.
     */
    private List<TableWrite> generateSequenceDmls(ExemplarDiscardCommand req) {
        // The loader is asked with no departments; each offered item equal to the discard number
        // gives an update moving that sequence's ubyt_telo to the item's number, so a number
        // matching no item adds no write.
        return fromSequenceDiscardNumberSequenceItemLoader.get(List.of()).stream()
                .filter(item -> item.isSame(req.getDiscardNumber()))
                .map(item -> TableWrite.createUpdate(SpringDbDiscardNumberSequenceLoader.TABLE)
                        .addWhereCol(SpringDbDiscardNumberSequenceLoader.ID_UBYT_RADY, item.getSequenceId())
                        .addCol(SpringDbDiscardNumberSequenceLoader.UBYT_TELO, item.getNumber()))
                .collect(Collectors.toList());
    }

    /**
     * One kat1_5 status update per bundle issue, each carrying the status set in discard(); an
     * empty bundle gives an empty list.
     */
    private List<TableWrite> generateAllOfBundleDmls(List<Exemplar> issuesOfBundle) {
        return issuesOfBundle.stream()
                .map(issue -> TableWrite.createUpdate("kat1_5")
                        .addWhereCol("id_ex", issue)
                        .addCol("fk_status", issue.getStatus()))
                .collect(Collectors.toList());
    }

    private List<TableWrite> generateWriteToOperationsTable(ExemplarDiscardCommand command) {
        // id of the discard record operation type
        RecordOperationType discardOperationType = recordOperationTypeLoader
                .getById(54);

        // The operation is logged against the exemplar's record, loaded by its record id, with a
        // random id, the command's department and initiator and the current instant.
        Record document = recordLoader.getById(command.getExemplar().getRecordId());

        RecordOperation operation = new RecordOperation(
                UUID.randomUUID(),null, document, command.getCurrentDepartment(),
                command.getInitiator(), discardOperationType, Instant.now()
        );
        // The generator decides which rows the operation becomes.
        return recordOperationTableWriteGenerator.generateWrites(operation);
    }


}
