/*
 * Fetches the detail of several records in one appserver call. It builds a GET request to /zaznam
 * that lists the record ids, then converts the returned MARC XML into field containers, resolving
 * each MARC record's fond through the fond loader. TimeMeter times and logs the call with limits
 * of 5 and 10 seconds.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.AppserverResponseHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.convert.MarcXmlToDetailConverter;
import cz.sollania.portaro.record.fond.Fond;

import java.time.Duration;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class AppserverRecordDetailLoader implements AllByIdsLoadable<IdentifiedFieldContainer, Record> {

    private static final String PATH = "/zaznam";

    @NonNull
    private final MappingAppserverService mappingAppserver;
    private final boolean exportMode;
    @NonNull
    private final MarcXmlToDetailConverter marcXmlToDetailConverter;
    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;

    @Override
    public List<IdentifiedFieldContainer> getAllByIds(@NonNull List<Record> records) {
        // Empty input returns an empty list without contacting the server.
        if (records.isEmpty()) {
            return List.of();
        }

        // If a MARC record has no fond id, orElseThrow throws NoSuchElementException and the whole
        // batch fails.
        AppserverResponseHandler<List<IdentifiedFieldContainer>> successResponseMapper = xml -> marcXmlToDetailConverter.convertMultipleRecords(marcRecord -> fondLoader.getById(marcRecord.getFondId().orElseThrow()), xml);

        var request = XmlAppserverRequest.byGet(PATH)
                .withUriParam("portaro", "1")
                .withUriParam("uuid", StringUtil.listToStringOfIds(records, ","))
                .withUriParam("export", exportMode);

        return TimeMeter.measureAndLog(
                () -> mappingAppserver.call(request, successResponseMapper),
                log,
                () -> "Fetch detail of %s records: %s".formatted(records.size(), records),
                Duration.ofSeconds(5),
                Duration.ofSeconds(10)
        );
    }
}
