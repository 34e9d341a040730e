/*
 * Creates or updates the holding of a record in a department by posting an XML request to the
 * appserver and then reading the holding back through the loader. The first lookup only decides
 * whether to log an adoption operation (type 29) with the active user and the current time. That
 * operation is saved before the appserver call. The request carries the record id, the department
 * id as a long and the discarded flag. The appserver response is ignored, so the returned holding
 * comes only from the second lookup.
 */
package cz.sollania.portaro.record.holding;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AppserverRecordHoldingCreator implements RecordHoldingCreator {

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
    public RecordHoldingUpsertResult upsert(@NonNull final RecordHoldingUpsertCommand command,
                                            @NonNull final UserAuthentication currentAuth) {
        // This lookup runs before the appserver call, so it reflects the state before this upsert
        // and tells a new holding from an existing one.
        final var existing = recordHoldingLoader.getByRecordIdAndDepartment(command.record().getId(), command.department());
        if (existing.isEmpty()) {
            // nový výtisk - zalogujeme operaci převzetí (typ 29)
            final var adoptionOperationType = recordOperationTypeLoader.getById(29);
            // Each adoption gets a fresh random UUID, the same record and department as the
            // command, and the current instant.
            recordOperationSaver.save(new RecordOperation(UUID.randomUUID(), null, command.record(), command.department(),
                currentAuth.getActiveUser(), adoptionOperationType, Instant.now()));
        }

        final var requestData = new RecordHoldingCreationAppserverRequest(
            command.record().getId(), command.department().getId().longValue(), command.discarded());

        // The request data is serialized with the injected mapper and posted to the adoption path.
        final var request = XmlAppserverRequest.byPost(PATH, requestData, xmlMapper);
        mappingAppserver.call(request, NoOpAppserverResponseHandler.create());
        // If the appserver did not leave a holding for this record and department,
        // Optional.orElseThrow throws NoSuchElementException.
        final var savedHolding = recordHoldingLoader.getByRecordIdAndDepartment(command.record().getId(), command.department())
            .orElseThrow();

        return new RecordHoldingUpsertResult(savedHolding);
    }

}
