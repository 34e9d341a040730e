/*
 * Finds covers for document records through Open Library's cover image endpoint. No lookup request
 * is needed: for each normalized ISBN the image URL is built from the template and the
 * CoverDownloader is asked to fetch it. The first success is returned, and otherwise the last
 * ISBN's failure is rethrown. Each URL build first waits on the PeriodWaiter, which is built from
 * two five-second durations.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.util.PeriodWaiter;
import cz.sollania.portaro.commons.web.PlaceholderTemplate;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.extract.RecordNormalizedIsbnExtractor;
import cz.sollania.portaro.record.extract.RecordValueExtractor;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Získávání obálek pomocí openlibrary API
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("coverDownloader")))
public class OpenLibraryCoverLoader implements NamedCoverLoader {

    // The -M suffix requests the medium-size image; the URL is built directly, with no lookup
    // request. With default=false a cover Open Library does not have is answered 404, not a blank image.
    public static final PlaceholderTemplate API_URL = new PlaceholderTemplate("http://covers.openlibrary.org/b/ISBN/{ISBN}-M.jpg?default=false");

    public static final String SERVICE_NAME = "OpenLibrary";

    private static final Duration PERIODA_MEZI_NACTENIMI = Duration.ofSeconds(5);
    private static final Duration PERIODA_MEZI_NACTENIMI_NAHODNY_PRICITANEC = Duration.ofSeconds(5);

    @NonNull
    private final PeriodWaiter periodWaiter = new PeriodWaiter(PERIODA_MEZI_NACTENIMI, PERIODA_MEZI_NACTENIMI_NAHODNY_PRICITANEC);

    @NonNull
    private final CoverDownloader coverDownloader;

    @NonNull
    private final RecordValueExtractor recordNormalizedIsbnExtractor = new RecordNormalizedIsbnExtractor();

    @Getter
    @NonNull
    private final String serviceName = SERVICE_NAME;

    @Override
    public LoadedFile getCover(Record record, Department currentDepartment) throws CoverSearchException {
        // Only records of type "document" are tried, and the check runs before any request.
        if (!record.getType().equals("document")) {
            throw new CoverSearchException(getServiceName(), "notADocument");
        }
        List<String> isbns = recordNormalizedIsbnExtractor.extractValue(record).toList();
        if (isbns.isEmpty()) {
            throw new CoverSearchException(getServiceName(), "noIsbn");
        }
        // Holds the failure of the last ISBN; it is set whenever the loop ends without a cover,
        // because the ISBN list is not empty.
        CoverSearchException thrownException = null;
        for (String isbn : isbns) {
            try {
                // Any CoverSearchException from the download moves on to the next ISBN.
                return tryGetCover(record, getCoverUrl(isbn));
            } catch (CoverSearchException e) {
                thrownException = e;
            }
        }
        throw thrownException;
    }

    private LoadedFile tryGetCover(Record record, String url) throws CoverSearchException {
        return coverDownloader.getCoverFromUrl(record, getServiceName(), url);
    }

    private String getCoverUrl(String isbn) {
        // The wait comes before the URL is built, so each download attempt is spaced out even
        // though building the URL does no I/O itself.
        periodWaiter.sleepUntilNextTick();
        return API_URL.withParameter("ISBN", isbn).build();
    }
}
