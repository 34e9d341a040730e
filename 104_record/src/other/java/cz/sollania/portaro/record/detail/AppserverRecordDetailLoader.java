/*
 * Fetches record details in bulk from the appserver. It sends a single GET with all requested
 * UUIDs and converts the MARC XML reply into IdentifiedFieldContainer objects. Whether exemplar
 * data is included is asked from the provider on every call, while the export flag is fixed at
 * construction. The call is timed and logged.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.record.detail.convert.MarcXmlToDetailConverter;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.appserver.XmlAppserverRequest.byGet;
import static cz.sollania.portaro.commons.util.StringUtil.listToString;
import static cz.sollania.portaro.commons.util.TimeMeter.logTime;
import static java.time.Duration.ofSeconds;

@Slf4j
@RequiredArgsConstructor
public class AppserverRecordDetailLoader implements AllByIdsLoadable<IdentifiedFieldContainer, UUID> {

    private final static String PATH =  "/zaznam?portaro=1&uuid={recordId}&prirustky={exemplars}&export={export}";

    /** Mapping appserver pro klienta, ze kterého mají být detaily čteny. */
    @NonNull
    private final MappingAppserverService mappingAppserver;

    /** Exportní mód */
    private final boolean exportMode;

    /** Konvertor odpovědi appserveru na záznam v detailní podobě */
    @NonNull
    private final MarcXmlToDetailConverter marcXmlToDetailConverter;

    /** Provider zajišťující, zda mají být vráceny exemplářové údaje, nebo ne. */
    @NonNull
    private final Provider<Boolean> exemplarDataEnabledProvider;

    @Override
    public List<IdentifiedFieldContainer> getAllByIds(@NonNull List<UUID> ids) {
        // An empty id list returns at once, without a request.
        if (ids.isEmpty()) {
            return List.of();
        }
        // Runs only on a success response and passes null as the converter's first argument.
        var successResponseMapper = (AppserverResponseHandler<List<IdentifiedFieldContainer>>) s ->
                marcXmlToDetailConverter.convertMultipleRecords(null, s);

        var request =
                byGet(PATH)
                        .withUriParam("recordId", listToString(ids, ","))
                        .withUriParam("exemplars", exemplarDataEnabledProvider.get() ? 1 : 0)
                        .withUriParam("export", exportMode);
        // The call is wrapped in timing with two thresholds, 5 s and 10 s, and the log message
        // carries the id count and the ids.
        return logTime(
                () -> mappingAppserver.call(request, successResponseMapper),
                log,
                "Fetch detail of %s records: %s".formatted(ids.size(), ids),
                ofSeconds(5),
                ofSeconds(10));
    }
}
