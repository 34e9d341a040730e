/*
 * Creates or updates a record's holding in one department by posting an XML request to the
 * appserver and then reading the resulting holding back through the loader. When no holding yet
 * exists for that record and department, a record operation of a fixed type is saved first,
 * stamped with the active user, the command's context and the current time.
 */
package cz.sollania.portaro.record.holding;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;

import java.time.Instant;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AppserverRecordHoldingUpserter implements RecordHoldingUpserter {

    private static final String PATH = "/record_adoption";

    @NonNull
    private final ObjectMapper xmlMapper;

    @NonNull
    private final MappingAppserverService mappingAppserver;

    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;

    @NonNull
    private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;

    @NonNull
    private final Saver<RecordOperation, ?> recordOperationSaver;

    @Override
    public RecordHoldingUpsertResult upsert(final @NonNull RecordHoldingUpsertCommand command) {
        final Optional<RecordHolding> existing = recordHoldingLoader
                .getByRecordIdAndDepartment(command.record().getId(), command.department());
        // The check must come before the appserver call, because afterwards the holding exists; so
        // the operation is stored only when the record first gets a holding in this department.
        if (existing.isEmpty()) {
            final RecordOperationType adoptionOperationType = recordOperationTypeLoader
                    .getById(29);
            final RecordOperation adoptionOperation = new RecordOperation(
                    UuidGenerator.forIdentifier(),
                    null,
                    command.record(),
                    command.ctx(),
                    command.currentAuth().getActiveUser(),
                    adoptionOperationType,
                    Instant.now()
            );
            recordOperationSaver.save(adoptionOperation);
        }
        // The department id is widened to long for the request, alongside the record id and the
        // discarded flag.
        final var requestData = new RecordHoldingUpsertAppserverRequest(
                command.record().getId(),
                command.department().getId().longValue(),
                command.discarded()
        );
        final var request = XmlAppserverRequest.byPost(
                PATH,
                requestData,
                xmlMapper
        );
        // The response body is ignored by the no-op handler; the holding's state is taken from the
        // reload below instead.
        mappingAppserver.call(request, NoOpAppserverResponseHandler.create());
        // orElseThrow raises NoSuchElementException when no holding for the record and department
        // can be read after the call.
        final RecordHolding savedHolding = recordHoldingLoader
                .getByRecordIdAndDepartment(command.record().getId(), command.department()).orElseThrow();
        return new RecordHoldingUpsertResult(savedHolding);
    }

}
