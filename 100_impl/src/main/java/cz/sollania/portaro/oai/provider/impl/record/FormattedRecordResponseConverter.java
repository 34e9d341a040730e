/*
 * Chooses the record-response converter registered for a requested OAI metadata format and runs it
 * over updated record ids, passing the export, authentication and department straight through.
 * Both public methods go through one lookup, which raises OAI errors before any conversion starts.
 * The single-id method reuses the list-based converter instead of a separate path. The
 * format-to-converter map is fixed at construction.
 */
package cz.sollania.portaro.oai.provider.impl.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.model.ErrorCode;
import cz.sollania.portaro.oai.model.RecordResponse;
import cz.sollania.portaro.oai.provider.OaiException;
import cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FormattedRecordResponseConverter {

    /**
     * Keys are the supported formats. A format missing here is reported as
     * CANNOT_DISSEMINATE_FORMAT, and an empty map makes every request fail with
     * NO_METADATA_FORMATS.
     */
    private final @NonNull Map<OaiMetadataFormat, UpdatedRecordIdsToOaiRecordResponsesConverter> formatsToConvertersMap;

    public List<RecordResponse> toRecordResponses(
            @NonNull OaiMetadataFormat metadataPrefix,
            @NonNull RecordExport recordExport,
            @NonNull List<? extends UpdatedRecordId> updatedRecordIds,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department currentDepartment
    ) {
        UpdatedRecordIdsToOaiRecordResponsesConverter converter = this.getConverterByMetadataPrefix(metadataPrefix);

        return converter.convert(updatedRecordIds, recordExport, currentAuth, currentDepartment);
    }

    public RecordResponse toRecordResponse(
            @NonNull OaiMetadataFormat metadataPrefix,
            @NonNull RecordExport recordExport,
            @NonNull UpdatedRecordId updatedRecordId,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department currentDepartment
    ) {
        UpdatedRecordIdsToOaiRecordResponsesConverter converter = this.getConverterByMetadataPrefix(metadataPrefix);

        // The converter only accepts lists, so the single id goes through ListUtil.convertSingle.
        // Its callback receives a list and hands it to the converter.
        return ListUtil.convertSingle(updatedRecordId, $ -> converter.convert($, recordExport, currentAuth, currentDepartment));
    }

    private UpdatedRecordIdsToOaiRecordResponsesConverter getConverterByMetadataPrefix(OaiMetadataFormat metadataPrefix) {

        // This check runs first, so with an empty map a request gets NO_METADATA_FORMATS rather
        // than CANNOT_DISSEMINATE_FORMAT for whatever format it named.
        OaiException.throwIf(
                formatsToConvertersMap.isEmpty(),
                ErrorCode.NO_METADATA_FORMATS, "No metadata format for this request"
        );

        OaiException.throwIf(
                !formatsToConvertersMap.containsKey(metadataPrefix),
                ErrorCode.CANNOT_DISSEMINATE_FORMAT, String.format(
                        "Metadata format \"%s\" for this request is not supported or valid",
                        metadataPrefix
                )
        );

        return formatsToConvertersMap.get(metadataPrefix);
    }
}
