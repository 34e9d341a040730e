/*
 * Fetches a record's cover from the ObalkyKnih cover API using query parameters built from the
 * record. It first requests all the queries in one combined URL and, if that finds no cover,
 * retries each single query in turn. getCoverUrl builds each URL and CoverDownloader does the
 * download, signalling absence with MissingCoverException.
 */
package cz.sollania.portaro.ext.obalkyknih.cover;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.obalkyknih.web.MultiQuery;
import cz.sollania.portaro.ext.obalkyknih.web.ObalkyknihRequestParamFactory;
import cz.sollania.portaro.ext.obalkyknih.web.Query;
import cz.sollania.portaro.ext.obalkyknih.web.SingleQuery;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.file.cover.CoverDownloader;
import cz.sollania.portaro.record.file.cover.CoverSearchException;
import cz.sollania.portaro.record.file.cover.MissingCoverException;
import cz.sollania.portaro.record.file.cover.NamedCoverLoader;

import java.beans.ConstructorProperties;
import java.net.URI;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ObalkyKnihApiCoverLoader implements NamedCoverLoader {

    public static final String SERVICE_NAME = "ObalkyKnih";

    public static final String API_PATH = "/api/cover";

    @NonNull
    private final CoverDownloader coverDownloader;
    @NonNull
    private final ObalkyknihRequestParamFactory obalkyknihRequestParamFactory;

    /**
     * Passed to the downloader with every request and exposed through the NamedCoverLoader getter.
     */
    @Getter(onMethod_ = @NonNull)
    private final String serviceName = SERVICE_NAME;

    /**
     * Names the constructor parameters so frameworks that bind by property name can match them.
     */
    @ConstructorProperties({"coverDownloader", "obalkyknihRequestParamFactory"})
    public ObalkyKnihApiCoverLoader(@NonNull final CoverDownloader coverDownloader,
                                    @NonNull final ObalkyknihRequestParamFactory obalkyknihRequestParamFactory) {
        this.coverDownloader = coverDownloader;
        this.obalkyknihRequestParamFactory = obalkyknihRequestParamFactory;
    }

    @Override
    public LoadedFile getCover(Record record, Department currentDepartment) throws CoverSearchException {
        MultiQuery multiParams = obalkyknihRequestParamFactory.getQueryParams(record);
        // An empty query set fails fast with the noIsbn code instead of calling the API.
        if (multiParams.isEmpty()) {
            throw new CoverSearchException(SERVICE_NAME, "noIsbn");
        }
        try {
            return coverDownloader.getCoverFromUrl(record, getServiceName(), getCoverUrl(multiParams).toString());
        } catch(MissingCoverException e) {
            // Only a missing cover triggers the fallback; any other exception from the download
            // propagates to the caller.
            return searchOneByOne(record, multiParams);
        }
    }

    /** Tries each query separately after the combined query found no cover. */
    private LoadedFile searchOneByOne(Record record, MultiQuery multiParams) throws CoverSearchException {
        // The first single query that finds a cover wins, in the order expand returns them.
        for (SingleQuery singleParam: multiParams.expand()) {
            try {
                return coverDownloader.getCoverFromUrl(record, getServiceName(), getCoverUrl(singleParam).toString());
            } catch(MissingCoverException e) {
                // swallow
            }
        }
        // Reached only when every single query also reported a missing cover, including when
        // expand yields none.
        throw new MissingCoverException(SERVICE_NAME);
    }

    private URI getCoverUrl(Query params) {
        // The factory packs the queries into one multi parameter, and encode escapes it before it
        // becomes a URI.
        UriComponents uriComponents = UriComponentsBuilder.fromUriString("https://cache.obalkyknih.cz")
                .path(API_PATH)
                .queryParam("multi", obalkyknihRequestParamFactory.coverQueryParam(params))
                .build()
                .encode();
        return uriComponents.toUri();
    }

}
