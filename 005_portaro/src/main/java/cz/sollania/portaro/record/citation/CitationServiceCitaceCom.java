/*
 * Makes citations by posting a form to the citace.com API and returning the response body.
 * getCitation first checks the style against the configured list. It then builds the form from the
 * style, the locale's language, the doctype mapped to the record's fond when there is one, and the
 * record as MARC XML. A null body and any RestClientException are rethrown as
 * ExternalServiceException.
 */
package cz.sollania.portaro.record.citation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.ExternalServiceException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Makes citations by the outside service citace.com: the record goes there as MARC XML together
 * with the wanted style and the document type of the record's fond (setting, by fond id); the
 * service answers the citation text.
 */
@RequiredArgsConstructor
public class CitationServiceCitaceCom implements CitationService {

    public static final URI API_URI = URI.create("https://www.citace.com/api/citation");

    /**
     * Two ready lists for the availableStyles constructor argument: all five styles, or ISO 690
     * alone.
     */
    public static final List<LabeledIdentified<String>> ALL_AVAILABLE_STYLES = List.of(
            new LabeledId<>("ISO690", Texts.ofNative("ČSN ISO 690")),
            new LabeledId<>("APA", Texts.ofNative("APA")),
            new LabeledId<>("MLA", Texts.ofNative("MLA")),
            new LabeledId<>("CHICAGO", Texts.ofNative("Chicago")),
            new LabeledId<>("HARVARD", Texts.ofNative("Harvard"))
    );

    public static final List<LabeledIdentified<String>> SINGLE_MODE_AVAILABLE_STYLES = List.of(
            new LabeledId<>("ISO690", Texts.ofNative("ČSN ISO 690"))
    );

    @NonNull private final RestOperations rest;
    @NonNull private final List<LabeledIdentified<String>> availableStyles;
    /**
     * Read on every citation, so each request looks up the fond in the map the provider returns at
     * that moment.
     */
    @NonNull private final Provider<@NonNull Map<Integer, String>> doctypesByFondsProvider;
    @NonNull private final Converter<Record, String> recordToMarcXmlConverter;

    @Override
    public List<? extends LabeledIdentified<String>> getAvailableStyles() {
        return availableStyles;
    }

    @Override
    public String getCitation(@NonNull Record record, @NonNull String styleId, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale) {
        // An unknown style fails with ItemNotFoundException before any request is sent. With only
        // ISO690 offered, style APA is rejected.
        if (availableStyles.stream().noneMatch(style -> style.getId().equals(styleId))) {
            throw new ItemNotFoundException("Citation style", styleId);
        }
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("style", styleId);
        // Only the language part is sent: Locale cs_CZ gives cs.
        form.add("lang", locale.getLanguage());
        // A fond with no map entry sends no doctype field at all rather than an empty one.
        String doctype = doctypesByFondsProvider.get().get(record.getFond().getId());
        if (doctype != null) {
            form.add("doctype", doctype);
        }
        form.add("marcxml", recordToMarcXmlConverter.convert(record));
        try {
            // The form goes urlencoded and the response body is read as a String; a missing body
            // counts as a failure.
            String citation = rest.exchange(RequestEntity.post(API_URI).contentType(MediaType.APPLICATION_FORM_URLENCODED).body(form), String.class).getBody();
            if (citation == null) {
                throw new ExternalServiceException("citace.com gave no citation for record " + record.getId());
            }
            return citation;
        } catch (RestClientException e) {
            // The original exception is kept as the cause, and its message is added to the new
            // one.
            throw new ExternalServiceException("citace.com call failed: " + e.getMessage(), e);
        }
    }
}
