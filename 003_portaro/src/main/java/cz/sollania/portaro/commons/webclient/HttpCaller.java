/*
 * Declares a JSON-over-HTTP contract on java.net.http types. The with… methods return a caller
 * configured with a base URL or authorization, and the get, post and delete methods return
 * responses whose body is parsed as a JsonNode. A static factory supplies the ObjectMapper
 * settings for that parsing.
 */
package cz.sollania.portaro.commons.webclient;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.Consumer;

public interface HttpCaller {

    static ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Beans without properties serialize as an empty object instead of failing, and dates are
        // written as text rather than numeric timestamps.
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Unknown properties are ignored, but any content after the first complete JSON value
        // fails, so two concatenated objects are rejected.
        mapper.configure(DeserializationFeature.FAIL_ON_TRAILING_TOKENS, true);
        return mapper;
    }

    HttpCaller withOAuthClientCredentialsAuth(String clientId, String clientSecret);
    HttpCaller withBasicAuth(String username, String password);
    HttpResponse<JsonNode> getForJson(String url);
    HttpResponse<JsonNode> postForJson(String url, String requestBody);
    HttpResponse<JsonNode> deleteForJson(String url);
    HttpCaller withBaseUrl(String baseUrl);
    HttpCaller withAuthorization(Consumer<HttpRequest.Builder> authorizationModifier);

}
