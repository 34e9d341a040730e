/*
 * Answers the OAI-PMH ListRecords verb. It turns the request into harvesting parameters, loads one
 * keyset-paged chunk of updated record ids for the set, renders those records in the requested
 * metadata format and attaches a resumption token when more chunks may follow. After the response
 * is built, the listener is told which records were exported, for which export and to which
 * requester IP. Paging and the no-records error follow the same rules as the ListIdentifiers
 * handler.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.search.SingleKeysetPaging;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.oai.model.ListRecordsResponse;
import cz.sollania.portaro.oai.model.RecordResponse;
import cz.sollania.portaro.oai.model.ResumptionTokenResponse;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat;
import cz.sollania.portaro.oai.provider.handler.VerbHandler;
import cz.sollania.portaro.oai.provider.impl.record.FormattedRecordResponseConverter;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordId;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.listener.RecordExportListener;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.commons.util.ListUtil.getListOfIds;
import static cz.sollania.portaro.oai.model.ErrorCode.NO_RECORDS_MATCH;
import static cz.sollania.portaro.oai.provider.OaiException.throwIf;

@Slf4j
@RequiredArgsConstructor
public class ListRecordsHandler implements VerbHandler<ListRecordsResponse> {

    @NonNull
    private final FormattedRecordResponseConverter formattedRecordResponseConverter;

    @NonNull
    private final HarvestingToOaiResumptionTokenConverter harvestingToOaiResumptionTokenConverter;

    /**
     * Yields record ids a chunk at a time. The UUID keyset cursor stored in the parameters says
     * where the next chunk starts.
     */
    @NonNull
    private final ChunkLoader<UpdatedRecordId, HarvestingParams, SingleKeysetPaging<UUID>> updatedRecordIdChunkSearchLoader;

    /**
     * Notified once per handled request with the ids of the chunk just rendered.
     */
    @NonNull
    private final RecordExportListener recordExportListener;

    @NonNull
    private final SingleValueRepository<HarvestingParams, String> oaiParamsRepository;

    @NonNull
    private final OaiRequestToHarvestingParamsConverter oaiRequestToHarvestingParamsConverter;

    @NonNull
    private final ByIdLoadable<RecordExport, String> recordExportByOaiSetIdLoader;

    @Override
    public ListRecordsResponse handle(@NonNull OaiCommand command) {
        HarvestingParams params = oaiRequestToHarvestingParamsConverter.requestToHarvestingParams(command);
        // The set id in the parameters picks the record export used for both rendering and the
        // export notification.
        var recordExport = recordExportByOaiSetIdLoader.getById(params.getSet());

        var chunk = search(params);
        List<RecordResponse> recordResponses = formattedRecordResponseConverter.toRecordResponses(
                OaiMetadataFormat.CODEBOOK.getById(Objects.requireNonNull(params.getMetadataPrefix())),
                recordExport,
                chunk.getItems(),
                command.currentAuth(),
                command.department());
        var resumptionToken = getResumptionToken(params, chunk);
        var listRecordsResponse = new ListRecordsResponse(recordResponses, resumptionToken);
        // Runs only after conversion and token storage succeed, so a failed rendering records no
        // export. If the listener throws, the built response is not returned.
        recordExportListener.recordsExported(getListOfIds(chunk.getItems()), recordExport, command.requesterIp());
        return listRecordsResponse;
    }


    private Chunk<UpdatedRecordId, SingleKeysetPaging<UUID>> search(HarvestingParams params) {
        var chunk = params.getCursor() == null ? updatedRecordIdChunkSearchLoader.loadFirst(params)
                : updatedRecordIdChunkSearchLoader.loadNext(params, params.getCursor());
        // Only an empty, definitely final first chunk is an error. Continuation requests may
        // return empty chunks.
        throwIf(chunk.getItems().isEmpty() && params.getCursor() == null && chunk.isDefinitelyFinal(),
                NO_RECORDS_MATCH,
                "No records with this params");
        return chunk;
    }

    private ResumptionTokenResponse getResumptionToken(HarvestingParams params, Chunk<?, SingleKeysetPaging<UUID>> chunk) {
        String nextPageToken = null;
        // The next-page parameters are stored only when the chunk is not known to be last. The key
        // that store returns becomes the token text.
        if (!chunk.isDefinitelyFinal()) {
            HarvestingParams nextPageParams = params.createForNextPage(chunk.getNextChunkCursor());
            nextPageToken = oaiParamsRepository.store(nextPageParams);
        }
        // There is no cursor on a first request, so null is passed instead of its last value
        // number.
        return harvestingToOaiResumptionTokenConverter.convert(nextPageToken, params.getCursor() == null ? null : params.getCursor().lastValueNumber(), null);
    }

}
