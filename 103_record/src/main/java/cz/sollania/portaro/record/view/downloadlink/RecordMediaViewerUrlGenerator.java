/*
 * Builds the media viewer URL for a record from the context's server base URL, the /media-viewer
 * path, the record's directory id as rootDirectory and the record detail URL as origin.
 */
package cz.sollania.portaro.record.view.downloadlink;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.record.Record;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class RecordMediaViewerUrlGenerator<CTX> implements ContextualFunction<Record, CTX, @NullableNotBlank String> {

    @NonNull
    private final ContextualProvider<CTX, @NonNull String> serverUrlProvider;

    /**
     * Resolved per context, this converter turns the record id into the detail URL sent as the
     * origin parameter.
     */
    @NonNull
    private final ContextualProvider<CTX, Converter<UUID, @NonNull String>> recordIdToRecordDetailUrlConverterProvider;

    @Override
    public @NullableNotBlank String getOn(@NonNull Record record, CTX ctx) {
        // No directory means nothing to view, so the result is null rather than a URL.
        if (record.getDirectoryId() == null) {
            return null;
        }
        return new UrlCreator()
                .serverBaseUrl(serverUrlProvider.getOn(ctx))
                .path("/media-viewer")
                .addParameter("rootDirectory", record.getDirectoryId())
                .addParameter("origin", recordIdToRecordDetailUrlConverterProvider.getOn(ctx).convert(record.getId()))
                .build();
    }

}
