/*
 * Runs a paged search against Z-servers through ZServerService. The first loadResult call opens a
 * session from its parameters and keeps it. Later calls reuse that session and only fetch another
 * range, so their parameters no longer change the query. Each call reads records from the
 * session's server with the highest record count, and close ends the session with the service.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.FieldsNotFilledValidationException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
public class ZServerSearch extends AbstractStandardSearch<MapBackedParams, ZServerRecord, RangePaging> {

    @NonNull private final ZServerService zServerService;
    /**
     * Null until the first loadResult call. The session is not synchronised, so concurrent calls on
     * one instance could create two sessions.
     */
    private ZServerSearchSession session = null;

    @Override
    public InternalSearchResult<ZServerRecord, MapBackedParams, RangePaging> loadResult(RangePaging paging, @Nullable SortingItem sorting, MapBackedParams p, Department ctx, CacheMode cacheMode) {

        // At least one criterion must be present; otherwise a validation exception carrying a
        // user-facing text is thrown before any session is opened.
        if (!p.has(CoreSearchParams.Q)
            && !p.has(RecordConstants.SearchParams.AUTHOR)
            && !p.has(RecordConstants.SearchParams.ISBN)
            && !p.has(RecordConstants.SearchParams.ISSN)
            && !p.has(RecordConstants.SearchParams.ISBN_OR_ISSN)
            && !p.has(RecordConstants.SearchParams.PUBLICATION_YEAR)
            && !p.has(CoreSearchParams.NAME)) {

            throw new FieldsNotFilledValidationException("Z-service search parameters must have one of mandatory fields filled",
                                                         Texts.ofNative("Zadejte alespoň jedno vyhledávací kritérium"));
        }

        if (session == null) {
            this.session = zServerService.createSession(p);
        }

        var server = session.getInitialServerResultWithMaxRecords().getServer();

        // The session id serves as the record set name by which the service finds the session's
        // results.
        List<ZServerRecord> zServerRecords = zServerService.fetchRecordsOnSingleServer(session.getId(),
                                                                                       session.getSearchedFonds(),
                                                                                       server,
                                                                                       paging.range());

        // The total is the record count of the chosen server alone, not a sum over all servers in
        // the session.
        int total = this.getCelkovyPocetZaznamu(server);
        // Another page is offered while pageNumber times pageSize is below the total. With page
        // size 10 and total 25, page 2 gives 20 < 25 and a next page, while page 3 gives 30 and
        // ends the results.
        Chunk<ZServerRecord, RangePaging> content = paging.pageNumber() * paging.pageSize() < total
                ? Chunk.of(zServerRecords, paging.incrementPage())
                : Chunk.ofDefinitelyFinal(zServerRecords);
        return new InternalSearchResult<>(content, total, paging, List.of(), null);
    }

    /**
     * Looks the server up among the session's per-server results and throws
     * IllegalArgumentException if none matches.
     */
    private int getCelkovyPocetZaznamu(ZServer server) {
        return this.session.getSingleServerResults().stream()
            .filter(singleResult -> singleResult.getServer().equals(server))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException(String.format("server is unknown (%s)", server)))
            .getRecodsCount();
    }

    @Override
    public void close() {
        if (this.session != null) {
            zServerService.closeSession(session.getId());
        }
    }
}
