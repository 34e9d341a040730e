/*
 * Deletes a record in three fixed steps. First it removes exemplars through the subtree deleter,
 * then it posts an XML deletion request to the appserver, and last it evicts the record id from
 * every registered cache. Appserver error codes are looked up in a static map of throwing
 * handlers, and the request object is passed to the error handler alongside that map. If any step
 * throws, the later steps do not run, so caches are cleared only after the appserver call returns
 * normally.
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

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * The generated constructor names its four parameters for property-based wiring. errorHandlers is
 * initialized inline, so it is not a constructor parameter.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"mappingAppserver", "subtreeDepartmentedRecordExemplarsDeleter", "xmlMapper", "cacheDeletablesByRecordId"})))
public class AppserverRecordDeleter implements RecordDeleter {

    // Appserver path that the serialized deletion request is posted to.
    public static final String PATH = "/smaz_zazn";

    // @formatter:off
    public static final Map<Integer, ConcreteErrorHandler<RecordDeletionAppserverRequest, ?>> APPSERVER_ERROR_HANDLER_MAP = Map.of(
            1, new ThrowingErrorHandler<>("record.deletion.NelzeSmazatExistujiExemplare"),
            2, new ThrowingErrorHandler<>("record.deletion.NelzeSmazatVazbaPresZdrojovyDokument"),
            3, new ThrowingErrorHandler<>("record.deletion.NelzeSmazatJizSmazano"),
            4, new ThrowingErrorHandler<>("record.deletion.NelzeSmazatNedostatecnaPrava"),
            5, new ThrowingErrorHandler<>("record.deletion.NelzeSmazatZaznamObsahujeChranenaPole"),
            6, new ThrowingErrorHandler<>("record.deletion.OpravduSmazatZaznamMaRocniky"),
            7, new ThrowingErrorHandler<>("record.deletion.OpravduSmazatAktivniObjednavky"),
            8, new ThrowingErrorHandler<>("record.deletion.OpravduSmazatAktivniFaktury"),
            11, new ThrowingErrorHandler<>("record.deletion.JeVNevyrizeneMvsZrusit"),
            12, new ThrowingErrorHandler<>("record.deletion.BylOdeslanDoCaslinZrusit")
    );
    // @formatter:on

    @NonNull
    private final Map<Integer, ConcreteErrorHandler<RecordDeletionAppserverRequest, ?>> errorHandlers = APPSERVER_ERROR_HANDLER_MAP;

    @NonNull
    private final MappingAppserverService mappingAppserver;

    // Called with the command and its context before the appserver request, so exemplar removal
    // happens first.
    @NonNull
    private final ContextualConsumer<RecordDeletionCommand, Department> subtreeDepartmentedRecordExemplarsDeleter;

    @NonNull
    private final ObjectMapper xmlMapper;

    // Each of these is cleared of the record id once the appserver call has returned.
    @NonNull
    private final List<CacheDeletableById> cacheDeletablesByRecordId;

    // A record already flagged as deleted is rejected before any side effect, so neither exemplars
    // nor the appserver are touched.
    @Override
    public void delete(@NonNull RecordDeletionCommand command) {
        // we still assume the record is currently not deleted

        if (command.record().isDeleted()) {
            throw new IllegalStateException("Can not delete already deleted record");
        }
        final Record record = command.record();

        // delegate in-department exemplars deleting (recursively)
        subtreeDepartmentedRecordExemplarsDeleter.acceptOn(command, command.ctx());

        // The request carries the record id, the distinct holding department ids, the DELETED
        // status id and the two cancel flags. A null flag counts as false.
        final RecordDeletionAppserverRequest appserverRequest = new RecordDeletionAppserverRequest(
                record.getId(),
                command.holdingDepartments().stream().map(Identified::getId).collect(Collectors.toUnmodifiableSet()),
                RecordStatus.DELETED.getId(),
                ObjectUtil.firstNotNull(command.withMvsCancelling(), false),
                ObjectUtil.firstNotNull(command.withCaslinCancelling(), false)
        );

        // The request is serialized with the injected XML mapper and sent by POST to PATH.
        final XmlAppserverRequest request = XmlAppserverRequest.byPost(PATH, appserverRequest, xmlMapper);
        // The response body is ignored. An error code from the appserver is looked up in
        // errorHandlers; for example, code 3 selects the handler with key
        // record.deletion.NelzeSmazatJizSmazano.
        mappingAppserver.call(
                request,
                NoOpAppserverResponseHandler.create(),
                new HandlerFindingOrChainingAppserverErrorHandler<>(appserverRequest, errorHandlers)
        );

        // Reached only when the appserver call did not throw, so a rejected deletion leaves the
        // cached entries in place.
        cacheDeletablesByRecordId.forEach(cacheDeletableById -> cacheDeletableById.deleteFromCacheById(record.getId()));
    }
}
