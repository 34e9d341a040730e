/*
 * Turns an imported item and its saved record into an exemplar request. It reloads the record by
 * id and builds a request of type EXEMPLAR holding that record, a true flag and one identifier
 * entry. It then passes the request to ExemplarRequestDefaulter for the department and user.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarIdentifierRequest;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequestDefaulter;

import java.util.ArrayList;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ImportDocumentWithExemplarToExemplarRequestConverter {

    @NonNull
    private final ByIdLoadable<Record, UUID> nonDetailedDocumentLoader;
    @NonNull
    private final ExemplarRequestDefaulter exemplarRequestDefaulter;

    public ExemplarRequest fillExemplarRequest(ImportDocumentWithExemplar documentWithExemplar, Record record, Department currentDepartment, UserAuthentication currentAuth) {
        ExemplarRequest exemplarRequest = createExemplarRequestByDocument(documentWithExemplar, record, currentDepartment);

        // The defaulter runs after the identifier is added, and the request it returns replaces
        // the built one.
        exemplarRequest = exemplarRequestDefaulter.modify(exemplarRequest, currentDepartment, currentAuth);
        return exemplarRequest;
    }

    private ExemplarRequest createExemplarRequestByDocument(ImportDocumentWithExemplar documentWithExemplar, Record record, Department currentDepartment) {
        Record document = nonDetailedDocumentLoader.getById(record.getId());
        // Every other constructor argument is null. The identifier list is a new ArrayList because
        // an entry is added to it right below.
        ExemplarRequest exemplarRequest = new ExemplarRequest(null, document, null, true, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, ExemplarType.EXEMPLAR,
                null, null, null, null, null, null, new ArrayList<>());

        // The identifier points back to its request; the access number, signature and bar code may
        // each be null.
        exemplarRequest.identifiers().add(
                new ExemplarIdentifierRequest(exemplarRequest, documentWithExemplar.getAccessNumber(), documentWithExemplar.getSignature(), documentWithExemplar.getBarCode())
        );

        return exemplarRequest;
    }

}
