/*
 * Finds a cover for a document record by asking the Google Books volumes API about each of the
 * record's normalized ISBNs, taking the first thumbnail URL in the JSON answer and handing it to
 * the CoverDownloader. getCover tries the ISBNs in order and returns the first success.
 * getCoverUrl is synchronized and first waits on the shared PeriodWaiter, so lookups from all
 * threads go one at a time with its ten-second period between them. A 403, whether it comes as an
 * HTTP error or as a code inside the JSON body, becomes a "temporaryBlocked" CoverSearchException,
 * and a missing thumbnail becomes "noCover".
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.util.PeriodWaiter;
import cz.sollania.portaro.commons.util.RegExpPatterns;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.extract.RecordNormalizedIsbnExtractor;
import cz.sollania.portaro.record.extract.RecordValueExtractor;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.List;
import java.util.StringTokenizer;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestOperations;

/**
 * The generated constructor takes only rest and coverDownloader; every other field is set inline.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"rest", "coverDownloader"})))
public class GoogleBooksCoverLoader implements NamedCoverLoader {

    public static final String GOOGLE_BOOKS_API_URL = "https://www.googleapis.com/books/v1/volumes?q=isbn:{ISBN}";
    public static final String SERVICE_NAME = "GoogleBooks";

    private static final Duration PERIODA_MEZI_NACTENIMI = Duration.ofSeconds(10);

    @NonNull
    private final RestOperations rest;

    @NonNull
    private final CoverDownloader coverDownloader;

    /**
     * Wait a little every time to prevent google from blocking us with
     * {@link org.springframework.web.client.HttpClientErrorException.Forbidden}
     * error.
     */
    @NonNull
    private final PeriodWaiter periodWaiter = new PeriodWaiter(PERIODA_MEZI_NACTENIMI);

    @NonNull
    private final RecordValueExtractor recordNormalizedIsbnExtractor = new RecordNormalizedIsbnExtractor();

    @Getter
    @NonNull
    private final String serviceName = SERVICE_NAME;

    @Override
    public LoadedFile getCover(Record record, Department currentDepartment) throws CoverSearchException {
        // Only records of type "document" are searched, and the check runs before any request, so
        // other types cost no network call.
        if (!record.getType().equals("document")) {
            throw new CoverSearchException(getServiceName(), "notADocument");
        }
        List<String> isbns = recordNormalizedIsbnExtractor.extractValue(record).toList();
        if (isbns.isEmpty()) {
            throw new CoverSearchException(getServiceName(), "noIsbn");
        }
        // Holds the failure of the last ISBN tried; the list is not empty here, so if the loop
        // ends without returning, this is set. With two ISBNs where the first fails with noCover
        // and the second with temporaryBlocked, the caller gets temporaryBlocked.
        CoverSearchException thrownException = null;
        for (String isbn : isbns) {
            try {
                // A CoverSearchException from either the URL lookup or the download moves on to
                // the next ISBN.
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

    private synchronized String getCoverUrl(String isbn) throws CoverSearchException {
        periodWaiter.sleepUntilNextTick();
        String jsonString;
        try {
            // The ISBN fills the {ISBN} URI variable through RestOperations rather than by string
            // concatenation.
            jsonString = rest.getForObject(GOOGLE_BOOKS_API_URL, String.class, isbn);
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode().value() == HttpStatus.FORBIDDEN.value()) {
                throw new CoverSearchException(getServiceName(), "temporaryBlocked", e);
            }
            // Other client errors, such as 404, propagate unchanged as HttpClientErrorException,
            // not CoverSearchException, so they are not caught by getCover and stop its ISBN loop.
            throw e;
        }
        String url = findUrlInJson(jsonString);
        if (url != null) {
            return url;
        }
        // Too many requests from a single client temporarily blocked
        if (jsonString != null && jsonString.contains("\"code\": 403")) {
            throw new CoverSearchException(getServiceName(), "temporaryBlocked");
        }
        throw new CoverSearchException(getServiceName(), "noCover");
    }

    private String findUrlInJson(String jsonString) {
        StringTokenizer tokenizer = new StringTokenizer(jsonString, "\"");
        while (tokenizer.hasMoreTokens()) {
            if (tokenizer.nextToken().equals("thumbnail")) {
                tokenizer.nextToken();
                String thumbnail = tokenizer.nextToken();
                if (thumbnail.matches(RegExpPatterns.URL)) {
                    return thumbnail;
                }
            }
        }
        return null;
    }
}
