package cz.sollania.portaro.search.z;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.appserver.AppserverUtils;
import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.appserver.oxm.AppserverTag;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.detail.convert.MarcXmlToDetailConverter;
import cz.sollania.portaro.record.fond.BestSuitableFondResolver;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.suitability.Suitability;
import cz.sollania.portaro.search.MapBackedParams;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Document;
import org.jdom2.Element;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * The synchronous service for searching and retrieving records from Z-servers
 * using appserver API (~ZService).
 */
@Slf4j
@RequiredArgsConstructor
public class ZServerServiceAppserver implements ZServerService {

    public static final String PATH = "/hled_z";

    @NonNull
    private final MappingAppserverService mappingAppserver;
    @NonNull
    private final ByIdLoadable<ZServer, Integer> zServerLoader;
    @NonNull
    private final ZServerQueryBuilder zServerQueryBuilder;
    @NonNull
    private final MarcXmlToDetailConverter marcXmlToDetailConverter;
    @NonNull
    private final BestSuitableFondResolver bestSuitableFondResolver;

    /**
     * {@inheritDoc}
     */
    @Override
    public ZServerSearchSession createSession(@NonNull MapBackedParams p) {

        // build Z-query from params
        String query = zServerQueryBuilder.build(p);
        // A blank query stops the request before anything is sent, with IllegalArgumentException.
        Assert.hasText(query, "Z-query is empty");

        Datasource datasource = p.get(RecordConstants.SearchParams.DATASOURCE);
        // Only a single datasource parameter is read. When it is absent, the list stays empty and
        // the server check below fails.
        List<Datasource> searchedDatasources = datasource == null ? List.of() : List.of(datasource);

        // resolve Z-servers from datasource
        List<ZServer> servers = searchedDatasources.stream()
                .filter(ZServerDatasource.class::isInstance)
                .map(ZServerDatasource.class::cast)
                .map(ZServerDatasource::getServer)
                .toList();

        // Datasources that are not Z-server datasources are filtered out above, so a plain
        // datasource also ends here with IllegalArgumentException.
        Assert.notEmpty(servers, "Not any Z-servers to search in");

        AppserverTag serversElem = AppserverTag.group("servers");
        servers.stream()
                .map(ZSearchMappingUtils::createServerElem)
                .forEach(serversElem::addChild);

        // The query is added unescaped, so whatever markup the query builder produced goes into
        // the request as it is.
        AppserverTag elem = AppserverTag.group("hled_z")
                .addChild(serversElem)
                .addUnescapedChild("query", query);

        // fonds searched by params
        List<Fond> searchedFonds = p.hasNotNull(RecordConstants.SearchParams.FOND) ? p.get(RecordConstants.SearchParams.FOND) : List.of();

        // Searched fonds are resolved before the call and carried inside the session, so later
        // fetches can rank possible fonds against them.
        return mappingAppserver.call(XmlAppserverRequest.byPost(PATH, elem),
                new ZServerSearchSessionAppserverResponseHandler(searchedFonds));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void closeSession(@NonNull String sessionId) {
        // Closing sends only the token and the close flag. The response content is ignored, and
        // errors go through the default error handling of the call.
        AppserverTag elem = AppserverTag.group("hled_z")
                .addChild("token", sessionId)
                .addChild("close", "ANO");
        mappingAppserver.call(XmlAppserverRequest.byPost(PATH, elem), NoOpAppserverResponseHandler.create());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ZServerRecord> fetchRecordsOnSingleServer(@NonNull String sessionId, @Nullable List<Fond> searchedFonds, @NonNull ZServer server, @NonNull Range range) {

        AppserverTag elem = AppserverTag.group("hled_z")
                .addChild("token", sessionId)
                .addChild(AppserverTag.group("fetch")
                    .addChild(ZSearchMappingUtils.createServerElem(server))
                    .addChild("position", range.getInclusiveFrom() - 1)
                    .addChild("limit", range.getPageSize()));

        List<IdentifiedFieldContainer> details = mappingAppserver.call(XmlAppserverRequest.byPost(PATH, elem), new RecordDetailsResponseHandler(server));

        // The cast relies on the converter giving each detail a UUID identifier; any other
        // identifier type fails here with ClassCastException.
        return ListUtil.convert(details, d -> createRecord((UUID) d.getId(), d, searchedFonds, server));
    }

    public ZServerRecord createRecord(@NonNull UUID id, @NonNull FieldContainer detail, @Nullable List<Fond> searchedFonds, @NonNull ZServer server) {
        // A null list of searched fonds is treated as empty, so the resulting order then comes
        // from the server's acceptable fonds alone.
        List<Fond> possibleFonds = resolvePossibleFonds(server, ListUtil.notNullList(searchedFonds), detail);
        return new ZServerRecord(id, possibleFonds, detail);
    }

    /**
     * Returns every fond the server accepts, in two stages of ordering. First, fonds that suit the
     * detail (BestSuitableFondResolver: entry elements present, kind...) come before the rest,
     * best suiting first. Second, among them the fonds that were both searched and accepted come
     * before the other accepted ones. Fonds that do not suit are still kept, only moved to the end.
     * For example, with accepted [A,B,C], searched [C], and B suiting better than C and A, the
     * result is [C,B,A].
     */
    private List<Fond> resolvePossibleFonds(@NonNull ZServer server, @NonNull List<Fond> searchedFonds, @NonNull FieldContainer recordDetail) {

        // Z-server's accepted fonds
        List<Fond> serverAcceptableFonds = server.getAcceptableFonds();

        // eligible fonds for record
        List<Fond> searchedAndServerAcceptableFonds = ListUtil.intersection(serverAcceptableFonds, searchedFonds);

        // sort to go from searched fonds and at last from all server acceptable fonds
        List<Fond> sortedSearchedAndServerAcceptableFondsResult = Stream.concat(searchedAndServerAcceptableFonds.stream(), serverAcceptableFonds.stream())
                .distinct()
                .toList();

        // fonds that suit the detail well (entry elements present, kind by specific fields...), the searched ones first
        List<Fond> entryElementedSearchedAndServerAcceptableFonds = bestSuitableFondResolver.resolveBestSuitableFondsByRecordDetail(recordDetail).stream()
                .filter(suitability -> !suitability.isNearlyZero() && sortedSearchedAndServerAcceptableFondsResult.contains(suitability.subject()))
                .map(Suitability::subject)
                .sorted(Comparator.comparing(fond -> !searchedAndServerAcceptableFonds.contains(fond)))
                .toList();

        // sort to go from fonds with entry element and at last without entry element
        return Stream.concat(entryElementedSearchedAndServerAcceptableFonds.stream(), sortedSearchedAndServerAcceptableFondsResult.stream())
                .distinct()
                .toList();
    }

    @RequiredArgsConstructor
    private class ZServerSearchSessionAppserverResponseHandler implements AppserverResponseHandler<ZServerSearchSession> {

        @Nullable
        private final List<Fond> searchedFonds;

        @Override
        public ZServerSearchSession mapResponse(Document doc) {
            String sessionId = doc.getRootElement().getChildText("token");
            Element resultsElem = doc.getRootElement().getChild("results");
            // Results are collected into a set, so the order of the server results is not kept.
            Set<SingleServerZServerSearchResult> singleServerResults = resultsElem.getChildren("result").stream()
                    .map(this::mapSingleServerZServerResultElement)
                    .collect(Collectors.toSet());
            return new ZServerSearchSession(sessionId, singleServerResults, searchedFonds);
        }

        private SingleServerZServerSearchResultImpl mapSingleServerZServerResultElement(Element resultElem) {
            Element errorElem = resultElem.getChild("error");
            int serverId = ZSearchMappingUtils.getResultServerIdFromResultElem(resultElem);
            // The server is loaded before the error check, so a failed result still reports which
            // Z-server it came from.
            ZServer zServer = zServerLoader.getById(serverId);
            if (errorElem != null) {
                // An error element with no error number is treated as a malformed response and
                // aborts mapping of the whole session.
                Integer errorNumber = AppserverUtils.findErrorNumber(errorElem).orElseThrow(() -> new IllegalStateException("Error element must contain error number"));
                String errorMessage = AppserverUtils.findErrorMessage(errorElem);
                log.error("Error while search on Z-Server {}: {}", zServer, errorMessage);
                // A failure on one server becomes a failed result for that server only, while the
                // other servers' results are still returned.
                return SingleServerZServerSearchResultImpl.failed(zServer, new AppserverErrorResponseException(errorNumber, errorMessage, Texts.ofNative(errorMessage)));
            } else {
                int resultsCount = ZSearchMappingUtils.getResultCountFromResultElem(resultElem);
                return SingleServerZServerSearchResultImpl.successful(zServer, resultsCount);
            }
        }
    }

    @RequiredArgsConstructor
    private class RecordDetailsResponseHandler implements AppserverResponseHandler<List<IdentifiedFieldContainer>> {

        @NonNull
        private final ZServer server;

        @Override
        public List<IdentifiedFieldContainer> mapResponse(@NonNull Document xml) {
            // The authority flag of the server decides how the MARC XML records are converted.
            // Z-server records carry no fond: they are read with the field types of the first fond the server accepts.
            Fond readingFond = server.getAcceptableFonds().stream().findFirst().orElseThrow(() -> new IllegalStateException("Z-server %s accepts no fond".formatted(server)));
            return marcXmlToDetailConverter.convertMultipleRecords(marcRecord -> readingFond, xml);
        }
    }
}
