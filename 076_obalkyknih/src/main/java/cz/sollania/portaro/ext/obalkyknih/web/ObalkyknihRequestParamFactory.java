/*
 * Turns a catalog record into query parameters for the cover service and serializes queries to
 * JSON. getQueryParams gathers ISBN, ISSN, EAN, OCLC and national bibliography identifiers into a
 * MultiQuery. metadataQueryParam and coverQueryParam then render a Query as JSON, and the metadata
 * form is wrapped in an array. The extractors belong to each instance, while the JSON mapper is
 * shared statically.
 */
package cz.sollania.portaro.ext.obalkyknih.web;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.extract.RecordCatalogingSourceExtractor;
import cz.sollania.portaro.record.extract.RecordCcnbExtractor;
import cz.sollania.portaro.record.extract.RecordEanExtractor;
import cz.sollania.portaro.record.extract.RecordNormalizedIsbnExtractor;
import cz.sollania.portaro.record.extract.RecordNormalizedIssnExtractor;
import cz.sollania.portaro.record.extract.RecordSystemControlNumberExtractor;
import cz.sollania.portaro.record.extract.RecordValueExtractor;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;

import static cz.sollania.portaro.record.export.RecordViewFunctions.controlNumber;

@AllArgsConstructor
public class ObalkyknihRequestParamFactory {

    public static ObjectMapper objectMapper = new ObjectMapper();

    static {
        // NON_EMPTY drops null and empty values from the JSON, so missing identifiers produce no
        // keys.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
    }

    @NonNull
    private final Provider<@NonNull List<@NonNull String>> allSiglasProvider;

    @NonNull
    private final RecordValueExtractor recordNormalizedIsbnExtractor = new RecordNormalizedIsbnExtractor();
    @NonNull
    private final RecordValueExtractor recordCcnbExtractor = new RecordCcnbExtractor();
    @NonNull
    private final RecordValueExtractor recordEanExtractor = new RecordEanExtractor();
    @NonNull
    private final RecordNormalizedIssnExtractor recordNormalizedIssnExtractor = new RecordNormalizedIssnExtractor();
    @NonNull
    private final RecordSystemControlNumberExtractor recordSystemControlNumberExtractor = new RecordSystemControlNumberExtractor();
    @NonNull
    private final RecordCatalogingSourceExtractor recordCatalogingSourceExtractor = new RecordCatalogingSourceExtractor();

    public String metadataQueryParam(Query params) {
        // Wraps the JSON object in brackets, so {"isbn":"123"} becomes [{"isbn":"123"}].
        return "[" + queryParams(params) + "]";
    }

    public String coverQueryParam(Query params) {
        return queryParams(params);
    }

    public MultiQuery getQueryParams(Record record) {
        // Keys are added only for non-empty lists, so a record without identifiers yields a
        // MultiQuery whose isEmpty is true. HashMap fixes no key order in the JSON output.
        Map<String, List<String>> params = new HashMap<>();
        // ISSNs are sent under the isbn key together with ISBNs, and cataloging-source identifiers
        // go under nbn together with national bibliography numbers.
        putMapIfNotEmpty(params, "isbn", Stream.concat(getIsbnParams(record), getIssnParams(record)).toList());
        putMapIfNotEmpty(params, "ean", getEanParams(record).toList());
        putMapIfNotEmpty(params, "oclc", getOclcParams(record).toList());
        putMapIfNotEmpty(params, "nbn", Stream.concat(getCcnbParams(record), getCatalogingSourceParams(record)).toList());

        return new MultiQuery(params);
    }

    @SneakyThrows
    private String queryParams(Query params) {
        // SneakyThrows rethrows Jackson's checked processing exception without declaring it.
        return objectMapper.writeValueAsString(params.queryData());
    }

    private Stream<String> getIsbnParams(Record record) {
        return recordNormalizedIsbnExtractor.extractValue(record);
    }

    private Stream<String> getIssnParams(Record record) {
        return recordNormalizedIssnExtractor.extractValue(record);
    }

    private Stream<String> getEanParams(Record record) {
        return recordEanExtractor.extractValue(record);
    }

    private Stream<String> getOclcParams(Record record) {
        // Only system control numbers with the (OCoLC) prefix count as OCLC numbers, and the
        // prefix stays in the value.
        return recordSystemControlNumberExtractor.extractValue(record).filter(scn -> scn.startsWith("(OCoLC)"));
    }

    private Stream<String> getCcnbParams(Record record) {
        // Keeps values that start with cnb and are at least 12 characters long: cnb000123456
        // passes, cnb123 is dropped.
        return recordCcnbExtractor.extractValue(record).filter(ccnb -> ccnb.startsWith("cnb") && ccnb.length() >= 12);
    }

    private Stream<String> getCatalogingSourceParams(Record record) {
        Optional<String> controlNumber = controlNumber(record.getDetail());
        // Without a control number no combined identifier can be built. The sigla list is fetched
        // once per call, and it is matched case-sensitively before the sigla is lowercased.
        if(controlNumber.isEmpty()) {
            return Stream.empty();
        }

        // known siglas combined with the record's control number, e.g. "abc001-12345"
        return recordCatalogingSourceExtractor.extractValue(record)
                .filter(allSiglasProvider.get()::contains)
                .map(sigla -> sigla.toLowerCase() + "-" + controlNumber.orElseThrow());
    }

    private static <K, V extends Collection<?>> void putMapIfNotEmpty(
            Map<K, V> map,
            K key,
            V collection
    ) {
        // Skipping empty collections keeps keys with no values out of the map.
        if (!collection.isEmpty()) {
            map.put(key, collection);
        }
    }
}
