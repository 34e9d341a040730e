package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.util.PeriodWaiter;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.document.RichDocument;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Service which allows to download a cover from {@code Open Library} API.
 */
@RequiredArgsConstructor
public class OpenLibraryCoverLoader implements NamedCoverLoader {

    public static final PlaceholderTemplate API_URL = new PlaceholderTemplate("http://covers.openlibrary.org/b/ISBN/{ISBN}-M.jpg");
    public static final String SERVICE_NAME = "OpenLibrary";

    /**
     * Wait between downloads in milliseconds, 5 s base plus up to 5 s random extra per the
     * waiter's parameters, so requests are spaced about 5 to 10 s apart.
     */
    private static final int PERIODA_MEZI_NACTENIMI = 5_000;
    private static final int PERIODA_MEZI_NACTENIMI_NAHODNY_PRICITANEC = 5_000;

    // services
    @NonNull
    private final PeriodWaiter periodWaiter = new PeriodWaiter(PERIODA_MEZI_NACTENIMI, PERIODA_MEZI_NACTENIMI_NAHODNY_PRICITANEC);
    @NonNull
    private final CoverDownloader coverDownloader;

    // inner
    @NonNull
    @Getter
    private final String serviceName = SERVICE_NAME;


    /**
     * Only RichDocument records with a valid ISBN reach the network, and anything else fails
     * before any wait.
     */
    @Override
    public LoadedFile getCover(RichRecord record, Department currentDepartment) throws CoverSearchException {
        return coverDownloader.getCoverFromUrl(record, getServiceName(), getCoverUrl(record));
    }

    /**
     * Returns a URL to the image service API.
     *
     * If the record is a document with a valid ISBN, its ISBN number is extracted and
     * a dynamic amount of waiting before a return of the URL is made
     * so that this service isn't used too often.
     */
    private String getCoverUrl(RichRecord record) throws CoverSearchException {
        if (record instanceof RichDocument document) {
            if (document.getIsbn() == null || !document.getIsbn().isValid()) {
                throw new CoverSearchException(record, getServiceName(), "noIsbn");
            }
            // Waits only after validation, so records that are rejected cost no delay. The wait
            // blocks the calling thread.
            periodWaiter.sleepDokudNeubehnePerioda();
            return API_URL
                    .withParameter("ISBN", document.getIsbn().getTrimmedValue())
                    .build();
        } else {
            throw new CoverSearchException(record, getServiceName(), "notADocument");
        }
    }

}
