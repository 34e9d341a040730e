/*
 * Finds a cover for a document by querying the Google Books volumes API with its ISBN and taking
 * the first thumbnail URL in the reply, which the cover downloader then fetches. Failures become
 * CoverSearchException with a reason: not a document, missing or invalid ISBN, temporarily blocked
 * on 403, or no thumbnail. Requests are spaced by a shared period waiter, and the URL lookup is
 * synchronized, so concurrent callers queue through that wait one at a time.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.util.PeriodWaiter;
import cz.sollania.portaro.commons.util.RegExpPatterns;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.LoadedFile;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.StringTokenizer;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestOperations;

@RequiredArgsConstructor
public class GoogleBooksCoverLoader implements NamedCoverLoader {

  public static final String GOOGLE_BOOKS_API_URL =
      "https://www.googleapis.com/books/v1/volumes?q=isbn:{ISBN}";
  public static final String SERVICE_NAME = "GoogleBooks";

  /**
   * Period passed to the waiter that runs before every API request.
   */
  private static final int PERIODA_MEZI_NACTENIMI = 10000;

  @NonNull
  private final RestOperations rest;
  @NonNull
  private final CoverDownloader coverDownloader;

  @NonNull
  private final PeriodWaiter periodWaiter = new PeriodWaiter(PERIODA_MEZI_NACTENIMI);
  @Getter
  @NonNull
  private final String serviceName = SERVICE_NAME;

  @Override
  public LoadedFile getCover(RichRecord record, Department currentDepartment) throws CoverSearchException {
    return coverDownloader.getCoverFromUrl(record, getServiceName(), getCoverUrl(record));
  }

  /**
   * Only the URL lookup holds the lock; the image download in getCover runs outside it.
   */
  private synchronized String getCoverUrl(RichRecord record) throws CoverSearchException {

    if (!(record instanceof RichDocument document)) {
      throw new CoverSearchException(record, getServiceName(), CoverSearchException.NOT_A_DOCUMENT);
    }

    if (document.getIsbn() == null || !document.getIsbn().isValid()) {
      throw new CoverSearchException(record, getServiceName(), CoverSearchException.CHYBEJICI_ISBN);
    }

    periodWaiter.sleepDokudNeubehnePerioda();

    String jsonString;

    try {
      jsonString = rest.getForObject(GOOGLE_BOOKS_API_URL, String.class, document.getIsbn().getTrimmedValue());
    } catch (HttpClientErrorException e) {
      // A 403 is mapped to the temporary-block reason; any other client error is rethrown
      // unchanged.
      if (e.getStatusCode().value() == HttpStatus.FORBIDDEN.value()) {
        throw new CoverSearchException(record, getServiceName(), CoverSearchException.DOCASNE_ZABLOKOVANO);
      } else {
        throw e;
      }
    }

    String url = findUrlInJson(jsonString);

    if (url != null) return url;

    // Naposledy se jeste zkusi podivat pres forbidden (403)
    if (jsonString != null && jsonString.contains("\"code\": 403")) {
      // A 403 may also come inside a successful body, detected by the literal text "code": 403,
      // but only after no thumbnail was found.
      throw new CoverSearchException(record, getServiceName(), CoverSearchException.DOCASNE_ZABLOKOVANO);
    }

    throw new CoverSearchException(record, getServiceName(), CoverSearchException.CHYBEJICI_OBALKA);
  }

  private String findUrlInJson(String jsonString) {
    if (jsonString == null) {
      return null;
    }

    // Splitting on double quotes makes keys, values and the separators between them separate
    // tokens: "thumbnail": "U" gives thumbnail, then ": ", then U, so one token is skipped to
    // reach the value.
    StringTokenizer tokenizer = new StringTokenizer(jsonString, "\"");

    while (tokenizer.hasMoreTokens()) {
      if (tokenizer.nextToken().equals("thumbnail")) {
        tokenizer.nextToken();

        String thumbnail = tokenizer.nextToken();

        // A value that does not match the URL pattern is ignored and scanning goes on to the next
        // thumbnail key; null means none matched.
        if (thumbnail.matches(RegExpPatterns.URL))
          return thumbnail;
      }
    }
    return null;
  }
}
