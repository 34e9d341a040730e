/*
 * Builds the ExemplarRequest for one exemplar of an imported record. It reloads the record by id,
 * fills in the department, the optional location, the exemplar type and one identifier entry made
 * from the imported access number, signature and barcode. All other fields are left null. The
 * request then goes through ExemplarRequestDefaulter, which can fill or change values for the
 * context department and user. DocumentWithExemplarSaver calls this once for each exemplar it
 * adds.
 */
package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarIdentifierRequest;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequestDefaulter;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"nonDetailedDocumentLoader", "exemplarRequestDefaulter"}))
public class ImportDocumentWithExemplarToExemplarRequestConverter {

    @NonNull
    private final ByIdLoadable<Record, UUID> nonDetailedDocumentLoader;
    @NonNull
    private final ExemplarRequestDefaulter exemplarRequestDefaulter;

    public ExemplarRequest fillExemplarRequest(ImportDocumentWithExemplar documentWithExemplar, Record record, @NonNull Department department, @Nullable Location location, Department ctx, UserAuthentication currentAuth) {

        ExemplarRequest exemplarRequest = createExemplarRequestByDocument(documentWithExemplar, record, department, location);

        // The defaulter returns a request that replaces the one just built, so its changes are
        // applied on top of the import values.
        exemplarRequest = exemplarRequestDefaulter.modify(exemplarRequest, ctx, currentAuth);

        return exemplarRequest;
    }

    private ExemplarRequest createExemplarRequestByDocument(ImportDocumentWithExemplar documentWithExemplar, Record record, @NonNull Department department, @Nullable Location location) {
        // The request carries the record as loaded by id through nonDetailedDocumentLoader, not
        // the instance passed in. The record must therefore already be saved.
        var document = nonDetailedDocumentLoader.getById(record.getId());

        // The arguments are positional. The last one is a mutable empty list so that the
        // identifier can be added after construction.
        var exemplarRequest = new ExemplarRequest(
                null,
                document,
                null,
                true,
                null,
                department,
                location,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                ExemplarType.EXEMPLAR,
                null,
                null,
                null,
                null,
                null,
                null,
                new ArrayList<>()
        );

        // The identifier holds a reference back to its request, so it can only be built once the
        // request exists. That is why it is added afterwards instead of being passed to the
        // constructor.
        exemplarRequest.identifiers().add(new ExemplarIdentifierRequest(
                exemplarRequest,
                documentWithExemplar.exemplar().accessNumber(),
                documentWithExemplar.exemplar().signature(),
                documentWithExemplar.exemplar().barCode()
        ));
        return exemplarRequest;
    }

}
