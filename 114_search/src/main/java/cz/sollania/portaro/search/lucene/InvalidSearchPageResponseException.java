package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.commons.object.Range;

import lombok.NonNull;

/**
 * The search engine returned another number of items than the page and the total count give.
 */
public class InvalidSearchPageResponseException extends RuntimeException {

    public InvalidSearchPageResponseException(String message) {
        super(message);
    }

    /**
     * Page of range must hold min(page size, total - first index of page) items (0 when the page
     * is beyond the total).
     */
    public static void assertValidResponseElementsCount(@NonNull Range range, int returnedCount, int totalCount, String request, String response) {
        if (range.isForAll()) {
            if (returnedCount != totalCount) {
                throw new InvalidSearchPageResponseException("Returned %s items for all but total is %s (request %s, response %s)".formatted(returnedCount, totalCount, request, response));
            }
            return;
        }
        int expected = Math.max(0, Math.min(range.getPageSize(), totalCount - range.getExclusiveFrom()));
        if (returnedCount != expected) {
            throw new InvalidSearchPageResponseException("Returned %s items but expected %s (range %s, total %s, request %s, response %s)".formatted(returnedCount, expected, range, totalCount, request, response));
        }
    }
}
