/*
 * Deletes a record by asking the appserver to mark it deleted and then clearing cached copies.
 * delete first rejects a record that is already deleted, then runs the exemplar deleter, then
 * posts an XML request built from the command, and finally evicts the record id from every listed
 * cache. Error codes returned by the appserver are looked up in a fixed map of throwing handlers
 * through HandlerFindingOrChainingAppserverErrorHandler. The steps run in that order, so a failure
 * in an earlier step means the later steps never run.
 */
package cz.sollania.portaro.record.deletion;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.handler.ConcreteErrorHandler;
import cz.sollania.portaro.appserver.handler.HandlerFindingOrChainingAppserverErrorHandler;
import cz.sollania.portaro.appserver.handler.ThrowingErrorHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordStatus;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordDeleterAppserver implements RecordDeleter {

    /**
     * Appserver endpoint for the POST; it matches the XML root element name of
     * RecordDeletionAppserverRequest.
     */
    public static final String PATH = "/smaz_zazn";

    /**
     * Integer error codes mapped to handlers that carry a localization key. Codes 9 and 10 have no
     * entry. Map.of makes the map immutable.
     */
    @NonNull
    private final Map<Integer, ConcreteErrorHandler<RecordDeletionCommand, ?>> errorHandlers =
            Map.of(
                    1,
                    new ThrowingErrorHandler("record.deletion.NelzeSmazatExistujiExemplare"),
                    2,
                    new ThrowingErrorHandler("record.deletion.NelzeSmazatVazbaPresZdrojovyDokument"),
                    3,
                    new ThrowingErrorHandler("record.deletion.NelzeSmazatJizSmazano"),
                    4,
                    new ThrowingErrorHandler("record.deletion.NelzeSmazatNedostatecnaPrava"),
                    5,
                    new ThrowingErrorHandler("record.deletion.NelzeSmazatZaznamObsahujeChranenaPole"),
                    6,
                    new ThrowingErrorHandler("record.deletion.OpravduSmazatZaznamMaRocniky"),
                    7,
                    new ThrowingErrorHandler("record.deletion.OpravduSmazatAktivniObjednavky"),
                    8,
                    new ThrowingErrorHandler("record.deletion.OpravduSmazatAktivniFaktury"),
                    11,
                    new ThrowingErrorHandler("record.deletion.JeVNevyrizeneMvsZrusit"),
                    12,
                    new ThrowingErrorHandler("record.deletion.BylOdeslanDoCaslinZrusit")
            );

    @NonNull private final MappingAppserverService mappingAppserver;
    /**
     * Invoked with the command and its context department before the appserver request is sent.
     */
    @NonNull private final ContextualConsumer<RecordDeletionCommand, Department> subtreeDepartmentedRecordExemplarsDeleter;
    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final List<CacheDeletableById> cacheDeletablesByRecordId;

    @Override
    public void delete(@NonNull RecordDeletionCommand command) {
        // Checked before any side effect, so an already deleted record causes no exemplar
        // deletion, no request and no cache eviction.
        if (command.record().isDeleted()) {
            throw new IllegalStateException("Can not delete already deleted record");
        }
        Record record = command.record();
        subtreeDepartmentedRecordExemplarsDeleter.acceptOn(command, command.ctx());

        // A null withMvsCancelling or withCaslinCancelling flag is sent as false. Department ids
        // are collected into a set, so a department listed twice is sent once.
        RecordDeletionAppserverRequest appserverRequest = new RecordDeletionAppserverRequest(
                record.getId(),
                command.holdingDepartments().stream().map(Identified::getId).collect(Collectors.toUnmodifiableSet()),
                RecordStatus.DELETED.getId(),
                ObjectUtil.firstNotNull(command.withMvsCancelling(), false),
                ObjectUtil.firstNotNull(command.withCaslinCancelling(), false)
        );

        XmlAppserverRequest request = XmlAppserverRequest.byPost(
                PATH,
                appserverRequest,
                xmlMapper
        );

        // The response body is ignored. Only the error path matters, where the command and the
        // code map are handed to the error handler.
        mappingAppserver.call(request, NoOpAppserverResponseHandler.create(),
                new HandlerFindingOrChainingAppserverErrorHandler(command, errorHandlers)
        );

        // Eviction only happens once call has returned normally. If the call throws, the caches
        // keep the record.
        cacheDeletablesByRecordId.forEach(cacheDeletableById -> cacheDeletableById.deleteFromCacheById(record.getId()));
    }


}
