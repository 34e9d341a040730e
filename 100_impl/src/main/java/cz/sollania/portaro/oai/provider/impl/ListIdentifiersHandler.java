/*
 * Answers the OAI-PMH ListIdentifiers verb. It turns the request into harvesting parameters, loads
 * one chunk of updated record ids with keyset paging and converts them into record headers for the
 * requested set. A request without a cursor starts at the first chunk, and a request with a cursor
 * continues from it. When more chunks may follow, the parameters for the next chunk are stored,
 * and the returned key becomes the resumption token that the following request relies on.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.search.SingleKeysetPaging;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.oai.model.HeaderResponse;
import cz.sollania.portaro.oai.model.ListIdentifiersResponse;
import cz.sollania.portaro.oai.model.ResumptionTokenResponse;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.VerbHandler;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordId;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordIdsToOaiHeadersConverter;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.oai.model.ErrorCode.NO_RECORDS_MATCH;
import static cz.sollania.portaro.oai.provider.OaiException.throwIf;

@RequiredArgsConstructor
public class ListIdentifiersHandler implements VerbHandler<ListIdentifiersResponse> {

    @NonNull
    private final UpdatedRecordIdsToOaiHeadersConverter updatedRecordIdsToOaiHeadersConverter;

    @NonNull
    private final HarvestingToOaiResumptionTokenConverter harvestingToOaiResumptionTokenConverter;

    /**
     * Loads record ids one chunk at a time, and the UUID keyset cursor marks where the next chunk
     * starts.
     */
    @NonNull
    private final ChunkLoader<UpdatedRecordId, HarvestingParams, SingleKeysetPaging<UUID>> updatedRecordIdChunkSearchLoader;

    /**
     * Holds the parameters for follow-up requests. The key returned by store is the string handed
     * out as the resumption token.
     */
    @NonNull
    private final SingleValueRepository<HarvestingParams, String> oaiParamsRepository;

    @NonNull
    private final OaiRequestToHarvestingParamsConverter oaiRequestToHarvestingParamsConverter;

    @NonNull
    private final ByIdLoadable<RecordExport, String> recordExportByOaiSetIdLoader;

    @Override
    public ListIdentifiersResponse handle(@NonNull OaiCommand command) {
        HarvestingParams params = oaiRequestToHarvestingParamsConverter.requestToHarvestingParams(command);
        var recordExport = recordExportByOaiSetIdLoader.getById(params.getSet());

        var chunk = search(params);

        List<HeaderResponse> headers = updatedRecordIdsToOaiHeadersConverter.convert(chunk.getItems(), recordExport, command.department());
        var resumptionToken = getResumptionToken(params, chunk);
        return new ListIdentifiersResponse(headers, resumptionToken);
    }


    private Chunk<UpdatedRecordId, SingleKeysetPaging<UUID>> search(HarvestingParams params) {
        var chunk = params.getCursor() == null ? updatedRecordIdChunkSearchLoader.loadFirst(params)
                : updatedRecordIdChunkSearchLoader.loadNext(params, params.getCursor());
        // Fails only on a first request whose result is empty and known to be complete. An empty
        // continuation chunk, or an empty first chunk that is not definitely final, is returned
        // without an error.
        throwIf(chunk.getItems().isEmpty() && params.getCursor() == null && chunk.isDefinitelyFinal(),
                NO_RECORDS_MATCH,
                "No records with this params");
        return chunk;
    }

    private ResumptionTokenResponse getResumptionToken(HarvestingParams params, Chunk<?, SingleKeysetPaging<UUID>> chunk) {
        String nextPageToken = null;
        // Any chunk not known to be the last gets a token, even an empty one, and the final chunk
        // gets a null token.
        if (!chunk.isDefinitelyFinal()) {
            HarvestingParams nextPageParams = params.createForNextPage(chunk.getNextChunkCursor());
            nextPageToken = oaiParamsRepository.store(nextPageParams);
        }
        // A first request has no cursor, so null is passed in place of its last value number.
        return harvestingToOaiResumptionTokenConverter.convert(nextPageToken, params.getCursor() == null ? null : params.getCursor().lastValueNumber(), null);
    }

}
