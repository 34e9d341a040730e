/*
 * Describes one outside search target: a display name and a URL template read from JSON. It fills
 * the template's placeholders from a document. createConverter turns a JSON string into a list of
 * items. getUrl replaces {isbn}, {rawIsbn}, {ccnb} and {name} in that fixed order, encoding each
 * value, and returns null as soon as a placeholder the template uses has no value. isShowable then
 * asks only whether a URL with length results.
 */
package cz.sollania.portaro.record.link;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import cz.sollania.portaro.commons.convert.JsonToObjectConverter;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.extract.RecordCcnbExtractor;
import cz.sollania.portaro.record.extract.RecordRawIsbnExtractor;
import cz.sollania.portaro.record.extract.RecordTrimmedIsbnExtractor;
import cz.sollania.portaro.record.extract.RecordValueExctractor;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.commons.util.StringUtil.hasLength;
import static cz.sollania.portaro.commons.util.StringUtil.notBlankTrimmedString;
import static cz.sollania.portaro.commons.util.UrlUtils.encodeUrlParameter;

public class SearchElsewhereItem {

    @NonNull
    private final String name;

    @NonNull
    private final String urlTemplate;

    @NonNull
    private final RecordValueExctractor recordTrimmedIsbnExtractor = new RecordTrimmedIsbnExtractor();

    @NonNull
    private final RecordValueExctractor recordRawIsbnExtractor = new RecordRawIsbnExtractor();

    @NonNull
    private final RecordValueExctractor recordCcnbExtractor = new RecordCcnbExtractor();

    /**
     * The value for the name placeholder comes from the record name through notBlankTrimmedString.
     * A null result gives an empty Optional, which makes getUrl return null for templates that use
     * {name}.
     */
    @NonNull
    private final RecordValueExctractor recordNameExtractor = (record) -> Optional.ofNullable(notBlankTrimmedString(record.getName()));

    public static Converter<String, List<SearchElsewhereItem>> createConverter() {
        // The anonymous TypeReference subclass keeps the generic List element type. Jackson needs
        // that type to build SearchElsewhereItem elements.
        return new JsonToObjectConverter<>(new TypeReference<List<SearchElsewhereItem>>() {
        });
    }

    /**
     * Jackson calls this constructor with the JSON keys name and template. The JSON key is
     * template, although the field is urlTemplate.
     */
    @JsonCreator
    public SearchElsewhereItem(@JsonProperty("name") @NonNull String name, @JsonProperty("template") @NonNull String urlTemplate) {
        this.name = name;
        this.urlTemplate = urlTemplate;
    }

    /**
     * Fills the placeholders of the url template with values of the document.
     * Returns null when a used placeholder has no value.
     */
    public String getUrl(RichDocument d) {
        String url = urlTemplate;
        // Checking contains first means an extractor runs only for placeholders the template uses.
        // A document without an ISBN can therefore still get a URL from a template that uses only
        // {name}.
        if (url.contains("{isbn}")) {
            Optional<String> value = recordTrimmedIsbnExtractor.extractValue(d);
            if (value.isEmpty()) {
                return null;
            }
            // String.replace swaps every occurrence, so a template that repeats {isbn} gets the
            // same encoded value in each place.
            url = url.replace("{isbn}", encodeUrlParameter(value.get()));
        }
        if (url.contains("{rawIsbn}")) {
            Optional<String> value = recordRawIsbnExtractor.extractValue(d);
            if (value.isEmpty()) {
                return null;
            }
            url = url.replace("{rawIsbn}", encodeUrlParameter(value.get()));
        }
        if (url.contains("{ccnb}")) {
            Optional<String> value = recordCcnbExtractor.extractValue(d);
            if (value.isEmpty()) {
                return null;
            }
            url = url.replace("{ccnb}", encodeUrlParameter(value.get()));
        }
        if (url.contains("{name}")) {
            Optional<String> value = recordNameExtractor.extractValue(d);
            if (value.isEmpty()) {
                return null;
            }
            url = url.replace("{name}", encodeUrlParameter(value.get()));
        }
        return url;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public boolean isShowable(RichDocument d) {
        // A null from getUrl makes the item not showable, and hasLength decides for any other URL.
        return hasLength(getUrl(d));
    }

}
