/*
 * Turns one configured external search, a display name plus a URL template, into a concrete link
 * for a given record. getUrl fills the template's placeholders from the record's own values, each
 * kind read by its own extractor created in the constructor, and gives null as soon as a
 * placeholder it meets has no value. isShowable is only the non-empty test on that result.
 * Instances come from JSON through createConverter, which reads a list of objects with "name" and
 * "template" keys.
 */
package cz.sollania.portaro.record.link;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import cz.sollania.portaro.commons.convert.JsonToObjectConverter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.extract.RecordCcnbExtractor;
import cz.sollania.portaro.record.extract.RecordNameExtractor;
import cz.sollania.portaro.record.extract.RecordNormalizedIsbnExtractor;
import cz.sollania.portaro.record.extract.RecordNormalizedIssnExtractor;
import cz.sollania.portaro.record.extract.RecordRawIsbnExtractor;
import cz.sollania.portaro.record.extract.RecordValueExtractor;

import java.util.List;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class SearchElsewhereItem {

    /**
     * Parses a JSON array into items; the anonymous TypeReference captures the generic list type,
     * and each element is built through the JsonCreator constructor.
     */
    public static Converter<String, List<SearchElsewhereItem>> createConverter() {
        return new JsonToObjectConverter<>(new TypeReference<>(){});
    }

    @NonNull
    private final String name;

    @NonNull
    private final String urlTemplate;

    @NonNull
    private final RecordValueExtractor recordNormalizedIsbnExtractor;

    @NonNull
    private final RecordValueExtractor recordNormalizedIssnExtractor;

    @NonNull
    private final RecordValueExtractor recordRawIsbnExtractor;

    @NonNull
    private final RecordValueExtractor recordCcnbExtractor;

    @NonNull
    private final RecordValueExtractor recordNameExtractor;

    /**
     * The template is read from the JSON key "template", not "urlTemplate".
     */
    @JsonCreator
    public SearchElsewhereItem(@JsonProperty("name") @NonNull String name, @JsonProperty("template") @NonNull String urlTemplate) {
        this.recordNormalizedIsbnExtractor = new RecordNormalizedIsbnExtractor();
        this.recordNormalizedIssnExtractor = new RecordNormalizedIssnExtractor();
        this.recordRawIsbnExtractor = new RecordRawIsbnExtractor();
        this.recordCcnbExtractor = new RecordCcnbExtractor();
        this.recordNameExtractor = new RecordNameExtractor();
        this.name = name;
        this.urlTemplate = urlTemplate;
    }

    /**
     * Placeholders are tried in a fixed order, and each replace swaps every occurrence with the
     * first extracted value, URL-encoded. For example, "...?q={isbn}" with ISBNs [A, B] becomes
     * "...?q=A". A template with no placeholders is returned unchanged.
     */
    public String getUrl(Record record) {
        String url = urlTemplate;

        if (url.contains("{isbn}")) {
            List<String> isbns = recordNormalizedIsbnExtractor.extractValue(record).toList();
            // One missing value voids the whole link, so a template naming both {isbn} and {issn}
            // needs a record that has both.
            if (isbns.isEmpty()) {
                return null;
            }
            url = url.replace("{isbn}", UrlUtils.encodeUrlParameter(ListUtil.getFirst(isbns)));
        }

        if (url.contains("{rawIsbn}")) {
            List<String> rawIsbns = recordRawIsbnExtractor.extractValue(record).toList();
            if (rawIsbns.isEmpty()) {
                return null;
            }
            url = url.replace("{rawIsbn}", UrlUtils.encodeUrlParameter(ListUtil.getFirst(rawIsbns)));
        }

        if (url.contains("{issn}")) {
            List<String> issns = recordNormalizedIssnExtractor.extractValue(record).toList();
            if (issns.isEmpty()) {
                return null;
            }
            url = url.replace("{issn}", UrlUtils.encodeUrlParameter(ListUtil.getFirst(issns)));
        }

        if (url.contains("{ccnb}")) {
            List<String> ccnbs = recordCcnbExtractor.extractValue(record).toList();
            if (ccnbs.isEmpty()) {
                return null;
            }
            url = url.replace("{ccnb}", UrlUtils.encodeUrlParameter(ListUtil.getFirst(ccnbs)));
        }

        if (url.contains("{name}")) {
            List<String> names = recordNameExtractor.extractValue(record).toList();
            if (names.isEmpty()) {
                return null;
            }
            url = url.replace("{name}", UrlUtils.encodeUrlParameter(ListUtil.getFirst(names)));
        }

        return url;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Builds the full URL just to test it, so a caller that then asks for the URL computes it a
     * second time.
     */
    public boolean isShowable(Record record) {
        return StringUtil.hasLength(getUrl(record));
    }

}
