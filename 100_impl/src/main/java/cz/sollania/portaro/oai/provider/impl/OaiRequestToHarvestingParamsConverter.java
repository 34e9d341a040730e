/*
 * Turns a parsed OAI command into the HarvestingParams used by the list verbs. If the command has
 * a resumption token, the params saved in that token are restored. Otherwise new params are built
 * from the set, metadata prefix, date range and department. The constructor flag decides whether a
 * new request must carry a metadataPrefix.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.oai.provider.OaiException;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat;
import cz.sollania.portaro.record.export.RecordExport;

import java.beans.ConstructorProperties;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.oai.model.ErrorCode.BAD_ARGUMENT;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"metadataPrefixRequiredInRequest", "oaiParamsRepository", "recordExportByOaiSetIdLoader"}))
public class OaiRequestToHarvestingParamsConverter {

    // The config passes true for ListRecords and false for ListIdentifiers.
    private final boolean metadataPrefixRequiredInRequest;
    @NonNull private final SingleValueRepository<HarvestingParams, String> oaiParamsRepository;
    @NonNull private final ByIdLoadable<RecordExport, String> recordExportByOaiSetIdLoader;

    // A resumption token wins over everything else, so the set, prefix and dates in a command that
    // carries a token are ignored.
    public HarvestingParams requestToHarvestingParams(OaiCommand command) {
        if (command.resumptionToken() != null) {
            return createRestored(command);
        } else {
            return createNew(command);
        }
    }

    private HarvestingParams createRestored(OaiCommand command) {
        String resumptionToken = Objects.requireNonNull(command.resumptionToken());
        // A token the repository cannot restore ends in NoSuchElementException rather than an
        // OaiException with an OAI error code.
        return oaiParamsRepository.restore(resumptionToken).orElseThrow();
    }

    private HarvestingParams createNew(OaiCommand command) {
        RecordExport recordExport = recordExportByOaiSetIdLoader.getById(command.set());
        // The set id is taken from the loaded export, not copied from the request.
        String setId = recordExport.getOaiSetId();

        OaiMetadataFormat metadataPrefix = command.metadataPrefix();
        // When the flag is false, a missing prefix is allowed and stored as null.
        if (metadataPrefixRequiredInRequest) {
            OaiException.throwIf(metadataPrefix == null, BAD_ARGUMENT, "Required metadataPrefix is missing in the request");
        }
        // Assumes the department id is an Integer; any other id type fails here with a
        // ClassCastException.
        Integer departmentId = (Integer) command.department().getId();
        // The from date is inclusive and the to date exclusive. Both are null when the command has
        // no date range, which leaves the harvest unbounded.
        return new HarvestingParams(
            setId,
            metadataPrefix == null ? null : metadataPrefix.getId(),
            command.dateRange() == null ? null : command.dateRange().inclusiveFromDate(),
            command.dateRange() == null ? null : command.dateRange().exclusiveToDate(),
            departmentId,
            null
        );
    }

}
