/*
 * Loads what the appserver says about itself. It sends a GET on PATH through the mapping appserver
 * service, turns the returned document back into an XML string with XMLOutputter, and reads that
 * string into the private PropertiesResponse record with the mapper. It then checks that the
 * database driver and url are present and builds AppserverProperties with the url this loader was
 * configured with. Every failure ends as a DataAccessException, which is the exception
 * MultiTryingAppserverPropertiesLoader retries on.
 */
package cz.sollania.portaro.appserver.properties;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.object.repo.DataAccessException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.output.XMLOutputter;
import org.jspecify.annotations.Nullable;

/**
 * Asks the appserver for its properties ({@code GET /properties}). The answer is
 * {@code <properties><version/><databaseDriver/><databaseUrl/></properties>}; the url of the
 * properties is the one the appserver was called on.
 */
@Slf4j
@RequiredArgsConstructor
public class AppserverAppserverPropertiesLoader implements AppserverPropertiesLoader {

    /**
     * Relative path of the request. The appserver base url is not added here; it is not part of
     * the request built from this path.
     */
    public static final String PATH = "/properties";

    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final MappingAppserverService mappingAppserver;
    /**
     * Used both as the url of the returned properties and in the error messages; it is never sent.
     */
    @NonNull private final String appserverUrl;

    @Override
    public @NonNull AppserverProperties get() {
        PropertiesResponse response;
        try {
            // The document is serialized to text only so that the mapper can bind it to the record
            // in the next step.
            String xml = mappingAppserver.call(XmlAppserverRequest.byGet(PATH), document -> new XMLOutputter().outputString(document));
            response = xmlMapper.readValue(xml, PropertiesResponse.class);
        } catch (JsonProcessingException e) {
            // The text came back but could not be bound to the record. This checked exception is
            // caught separately so that its message says "read" and not "load".
            throw new DataAccessException("Cannot read appserver properties: " + e.getMessage(), "appserver properties from " + appserverUrl, e);
        } catch (RuntimeException e) {
            // Any unchecked failure of the call itself, such as an exception from the circuit
            // breaking or authorizing services, is wrapped so that callers only have to handle
            // DataAccessException.
            throw new DataAccessException("Cannot load appserver properties: " + e.getMessage(), "appserver properties from " + appserverUrl, e);
        }
        // Only the driver and the url are required; a null or blank version is passed on as it is.
        if (response == null || isBlank(response.databaseDriver()) || isBlank(response.databaseUrl())) {
            throw new DataAccessException("Appserver did not give the database connection", "appserver properties from " + appserverUrl);
        }
        // The values are stripped so that whitespace around the element text, such as line breaks
        // from indented XML, does not reach the JDBC driver name or url.
        return new AppserverProperties(appserverUrl, response.version(), response.databaseDriver().strip(), response.databaseUrl().strip());
    }

    private static boolean isBlank(@Nullable String s) {
        return s == null || s.isBlank();
    }

    /**
     * The component names must match the element names of the answer, because the mapper binds the
     * elements to the components by name.
     */
    private record PropertiesResponse(
            @Nullable String version,
            @Nullable String databaseDriver,
            @Nullable String databaseUrl
    ) {}
}
