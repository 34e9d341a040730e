/*
 * Immutable description of one appserver call, started by the byGet and byPost factories and
 * refined by the with methods, each of which returns a new instance and leaves this one unchanged.
 * Uri parameters keep their insertion order in a LinkedHashMap that withUriParam copies, and
 * callers see them only through an unmodifiable view. A body, when present, is a whole XML
 * document: withHeadlessBody strips the text and puts the UTF-8 declaration in front unless it
 * already starts with one.
 */
package cz.sollania.portaro.appserver;

import cz.sollania.portaro.appserver.oxm.AppserverTag;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.http.HttpMethod;

/**
 * Request to the appserver: HTTP method, path (relative to appserver url), uri parameters and an
 * optional XML body.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class XmlAppserverRequest {

    public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    @NonNull private final HttpMethod method;
    @NonNull private final String path;
    @NonNull private final Map<String, String> uriParams;
    /** Whole XML document sent as body, null for no body. */
    @Nullable private final String body;

    public static XmlAppserverRequest byGet(@NonNull String path) {
        return new XmlAppserverRequest(HttpMethod.GET, path, new LinkedHashMap<>(), null);
    }

    public static XmlAppserverRequest byPost(@NonNull String path) {
        return new XmlAppserverRequest(HttpMethod.POST, path, new LinkedHashMap<>(), null);
    }

    public static XmlAppserverRequest byPost(@NonNull String path, @NonNull AppserverTag body) {
        // The tag's string form becomes the body text, and withHeadlessBody then gives it the
        // declaration.
        return byPost(path).withHeadlessBody(body.toString());
    }

    /**
     * Body is the request object written by the xml mapper.
     */
    public static XmlAppserverRequest byPost(@NonNull String path, @NonNull Object requestObject, @NonNull ObjectMapper xmlMapper) {
        try {
            // A serialization failure is rethrown unchecked, with the request object in the
            // message.
            return byPost(path).withHeadlessBody(xmlMapper.writeValueAsString(requestObject));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot write appserver request " + requestObject + " to xml", e);
        }
    }

    public XmlAppserverRequest withUriParam(@NonNull String name, @NonNull Object value) {
        // Copying leaves earlier instances unchanged; a repeated name replaces the old value but
        // keeps its first position in the map.
        Map<String, String> params = new LinkedHashMap<>(uriParams);
        // String.valueOf turns any value into its text, e.g. 5 becomes "5".
        params.put(name, String.valueOf(value));
        return new XmlAppserverRequest(method, path, params, body);
    }

    /**
     * Body without the XML declaration; the declaration is added.
     */
    public XmlAppserverRequest withHeadlessBody(@NonNull String xmlWithoutDeclaration) {
        String trimmed = xmlWithoutDeclaration.strip();
        // E.g. "  <a/> " becomes the declaration followed by "<a/>", while text that already
        // starts with "<?xml" is kept as it is, so calling this twice adds only one declaration.
        String xml = trimmed.startsWith("<?xml") ? trimmed : XML_DECLARATION + trimmed;
        return new XmlAppserverRequest(method, path, uriParams, xml);
    }

    public Map<String, String> getUriParams() {
        return Collections.unmodifiableMap(uriParams);
    }

    @Override
    public String toString() {
        // The body is left out, e.g. "POST /config {indexing=false}".
        return method + " " + path + (uriParams.isEmpty() ? "" : " " + uriParams);
    }
}
