package cz.sollania.portaro.search.z;

import cz.sollania.portaro.FieldsNotFilledValidationException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.Sequence;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.authority.RichAuthorityImpl;
import cz.sollania.portaro.record.document.RichDocumentImpl;
import cz.sollania.portaro.record.edit.RecordEntryElementResolver;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PagedParameteredResult;
import cz.sollania.portaro.search.SimplePagedResult;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * This search is stateful. The first call opens a Z-server session and later calls reuse it for
 * paging. close() releases the session.
 */
@RequiredArgsConstructor
public class ZServerSearch extends AbstractStandardSearch<MapBackedParams, Record> {

    @NonNull private final ZServerService zServerService;
    @NonNull private final Converter<List<RichRecord>, List<? extends Record>> resultListConverter;
    /**
     * Null until the first getResult call. The session is not synchronised, so concurrent calls on
     * one instance could create two sessions.
     */
    private ZServerSearchSession session = null;
    @NonNull private final Saver<Record> recordRepository;
    @NonNull private final RecordEntryElementResolver recordEntryElementResolver;
    @NonNull private final List<Fond> userEditableFonds;

    @Override
    public PagedParameteredResult<Record, MapBackedParams> getResult(MapBackedParams p, Range range, Department ctx) {

        final var tm = TimeMeter.start();

        // Rejects a request in which none of the supported criteria are present, before any server
        // session is opened.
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

        // The session is created from the parameters of the first call only. Later calls with
        // different parameters still page through the original result sets.
        if (session == null) {
            this.session = zServerService.createSession(p);
        }

        // Only the server that returned the most records is queried. Hits from other servers are
        // never fetched.
        var server = session.getInitialServerResultWithMaxRecords().getServer();

        List<ZServerRecord> zServerRecords = zServerService.fetchRecordsOnSingleServer(session.getId(),
                                                                                       session.getSearchedFonds(),
                                                                                       server,
                                                                                       range);

        // Every fetched record is saved as a side effect of peek. Since toList is terminal, the
        // save happens once per record.
        List<RichRecord> records = zServerRecords.stream()
                                                       .map(this::createRecord)
                                                       .peek(recordRepository::save)
                                                       .toList();

        List<? extends Record> convertedRecords = resultListConverter.convert(records);

        // The total count comes from the session's initial hit count for this server, not from the
        // number of records fetched.
        return new SimplePagedResult<>(convertedRecords, this.getCelkovyPocetZaznamu(server), p, range, tm.elapsedDuration());
    }

    /**
     * Throws if the session holds no result for this server. That cannot happen for the server
     * chosen in getResult.
     */
    private int getCelkovyPocetZaznamu(ZServer server) {
        return this.session.getSingleServerResults().stream()
            .filter(singleResult -> singleResult.getServer().equals(server))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException(String.format("server is unknown (%s)", server)))
            .getRecodsCount();
    }

    public void close() {
        if (this.session != null) {
            zServerService.closeSession(session.getId());
        }
    }
    
    public RichRecord createRecord(@NonNull ZServerRecord zServerRecord) {

        var fond = resolveFond(zServerRecord);
        // The id is negated from a sequence so that it does not overlap with the positive ids of
        // local records. For example, sequence value 5 gives id -5.
        int id = -Sequence.getNextNumber();
        RichRecord record;

        if (fond.isOfAuthority()) {
            record = new RichAuthorityImpl(zServerRecord.getId(), id, fond);
            ((RichAuthorityImpl) record).setExternal(true);
        }
        else {
            record = new RichDocumentImpl(zServerRecord.getId(), id, fond);
            ((RichDocumentImpl) record).setExternal(true);
        }

        record.setDetail(zServerRecord.getDetail());

        // A record that lacks required entry elements for its fond is still returned, but it is
        // marked invalid.
        if (!recordEntryElementResolver.getMissingEntryElements(record.getFond(), record.getDetail()).isEmpty()) {
            record.setValid(false);
        }

        return record;
    }

    private Fond resolveFond(@NonNull ZServerRecord zServerRecord) {
        // prefer the first fond the user may edit, otherwise the first possible one
        return zServerRecord.getSortedPossibleFonds().stream()
            .filter(userEditableFonds::contains)
            .findFirst()
            .or(() -> zServerRecord.getSortedPossibleFonds().stream().findFirst())
            .orElseThrow();
    }
}
