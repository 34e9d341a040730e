/*
 * Discards a record's holdings by posting an XML deletion request to the application server and
 * then evicting the record from the registered caches. The request names the record, the ids of
 * the holding departments from the command and the excluded status id. The server's response is
 * ignored, and error codes are resolved through the same table the record deleter uses. The caches
 * are cleared only after the server call returns without throwing.
 */
package cz.sollania.portaro.record.discardation;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.handler.ConcreteErrorHandler;
import cz.sollania.portaro.appserver.handler.HandlerFindingOrChainingAppserverErrorHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.deletion.AppserverRecordDeleter;
import cz.sollania.portaro.record.deletion.RecordDeletionAppserverRequest;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class AppServerRecordHoldingDiscarder implements RecordDiscarder {

    public static final String PATH = "/smaz_zazn";

    @NonNull
    private final Map<Integer, ConcreteErrorHandler<RecordDeletionAppserverRequest, ?>> errorHandlers = AppserverRecordDeleter.APPSERVER_ERROR_HANDLER_MAP;

    @NonNull
    private final MappingAppserverService mappingAppserver;
    @NonNull
    private final ObjectMapper xmlMapper;
    @NonNull
    private final List<CacheDeletableById> cacheDeletablesByRecordId;

    @Override
    public void discard(@NonNull RecordDiscardationCommand command) {
        // Rejects records already marked deleted before any server call is made.
        if (command.record().isDeleted()) {
            throw new IllegalStateException("Can not discard already deleted record");
        }

        cz.sollania.portaro.record.Record record = command.record();

        var appserverRequest = new RecordDeletionAppserverRequest(
                record.getId(),
                command.holdingDepartments().stream().map(Identified::getId).collect(Collectors.toUnmodifiableSet()),
                RecordStatus.EXCLUDED.getId(),
                false,
                false
        );

        var request = XmlAppserverRequest.byPost(PATH, appserverRequest, xmlMapper);
        mappingAppserver.call(
                request,
                NoOpAppserverResponseHandler.create(),
                new HandlerFindingOrChainingAppserverErrorHandler<>(appserverRequest, errorHandlers)
        );

        // Each cache drops the entry keyed by the record id. If the server call threw, this line
        // is not reached and the caches stay as they were.
        cacheDeletablesByRecordId.forEach(cacheDeletableById -> cacheDeletableById.deleteFromCacheById(record.getId()));
    }

}
