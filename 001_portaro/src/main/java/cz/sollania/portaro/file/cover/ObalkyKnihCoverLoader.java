package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.extract.RecordCcnbExtractor;
import cz.sollania.portaro.record.extract.RecordEanExtractor;
import cz.sollania.portaro.record.extract.RecordTrimmedIsbnExtractor;
import cz.sollania.portaro.record.extract.RecordValueExctractor;

import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Service which allows to download a cover from {@code ObalkyKnih.cz} API.
 */
@RequiredArgsConstructor
public class ObalkyKnihCoverLoader implements NamedCoverLoader {

    public static final PlaceholderTemplate API_URL_BY_ISBN = new PlaceholderTemplate("http://www.obalkyknih.cz/api/cover?isbn={ISBN}");
    public static final PlaceholderTemplate API_URL_BY_NBN = new PlaceholderTemplate("http://www.obalkyknih.cz/api/cover?nbn={NBN}");
    public static final PlaceholderTemplate API_URL_BY_EAN = new PlaceholderTemplate("http://www.obalkyknih.cz/api/cover?ean={EAN}");
    public static final String SERVICE_NAME = "ObalkyKnih";

    // services
    @NonNull
    private final CoverDownloader coverDownloader;

    // inner
    @NonNull
    @Getter
    private final String serviceName = SERVICE_NAME;
    @NonNull
    private final RecordValueExctractor recordTrimmedIsbnExtractor = new RecordTrimmedIsbnExtractor();
    @NonNull
    private final RecordValueExctractor recordCcnbExtractor = new RecordCcnbExtractor();
    @NonNull
    private final RecordValueExctractor recordEanExtractor = new RecordEanExtractor();


    /**
     * Tries to download a cover.
     *
     * Tries to download by different URL addresses. First by ISBN, then by CCNB and then by EAN. If none of them is available
     * or nothing is found, an exception is thrown.
     */
    @Override
    public LoadedFile getCover(RichRecord record, Department currentDepartment) throws CoverSearchException {
        // Holds only the most recent failure, so if all three lookups fail, the EAN error wins
        // over the CCNB and ISBN errors.
        CoverSearchException thrownException = null;

        // try to get cover by ISBN
        Optional<String> urlByIsbn = getCoverUrlByIsbn(record);
        // The order ISBN, then CCNB, then EAN sets priority, and the first successful download
        // returns at once without trying the later identifiers.
        if (urlByIsbn.isPresent()) {
            try {
                LoadedFile coverData = tryGetCover(record, urlByIsbn.get());
                return coverData;
            } catch (CoverSearchException e) {
                thrownException = e;
            }
        }

        // try to get cover by CCNB
        Optional<String> urlByCcnb = getCoverUrlByCcnb(record);
        if (urlByCcnb.isPresent()) {
            try {
                LoadedFile coverData = tryGetCover(record, urlByCcnb.get());
                return coverData;
            } catch (CoverSearchException e) {
                thrownException = e;
            }
        }

        // try to get cover by EAN
        Optional<String> urlByEan = getCoverUrlByEan(record);
        if (urlByEan.isPresent()) {
            try {
                LoadedFile coverData = tryGetCover(record, urlByEan.get());
                return coverData;
            } catch (CoverSearchException e) {
                thrownException = e;
            }
        }

        if (thrownException != null) {
            throw thrownException;
        } else {
            // "noIdentifier" means the record had none of the three identifiers, so no request was
            // made.
            throw new CoverSearchException(record, getServiceName(), "noIdentifier");
        }
    }

    /**
     * Tries to download a cover from a given URL.
     *
     * Propagates exceptions from the {@code CoverDownloader}.
     */
    private LoadedFile tryGetCover(Record record, String url) throws CoverSearchException {
        // Any failure from the downloader propagates so getCover can fall through to the next
        // identifier.
        LoadedFile coverData = coverDownloader.getCoverFromUrl(record, getServiceName(), url);
        return coverData;
    }

    /**
     * Extracts ISBN and forms it into URL.
     */
    private Optional<String> getCoverUrlByIsbn(RichRecord record) throws CoverSearchException {
        return recordTrimmedIsbnExtractor.extractValue(record)
                .map(value -> API_URL_BY_ISBN.withParameter("ISBN", value).build());
    }

    /**
     * Extracts CCNB and forms it into URL.
     */
    private Optional<String> getCoverUrlByCcnb(RichRecord record) {
        // The CCNB value goes into the API's "nbn" query parameter.
        return recordCcnbExtractor.extractValue(record)
                .map(value -> API_URL_BY_NBN.withParameter("NBN", value).build());
    }

    /**
     * Extracts EAN and forms it into URL.
     */
    private Optional<String> getCoverUrlByEan(RichRecord record) {
        return recordEanExtractor.extractValue(record)
                .map(value -> API_URL_BY_EAN.withParameter("EAN", value).build());
    }

}
