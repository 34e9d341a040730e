/*
 * Fetches Edupage base data for a given department by building a new Feign client on each call.
 * The department picks the API base URL when the client is built and the API key when a request is
 * sent, both through the contextual providers. The request passes first through the shared
 * user-agent interceptor. It then passes through an inline interceptor that adds the command, key
 * and format query parameters. The response is decoded with the injected Jackson mapper, and the
 * call is mapped from the Spring MVC annotations on EdupageClient.
 */
package cz.sollania.portaro.ext.edupage;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageDataResponse;

import feign.Feign;
import feign.Logger;
import feign.RequestInterceptor;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.cloud.openfeign.support.SpringMvcContract;

/**
 * Dynamic multi-tenant client for Edupage REST API. <br />
 * It is used when user context is not known. (For example when system synchronization is running)
 * */
@AllArgsConstructor
public class DynamicContextualEdupageClient implements ContextualEdupageClient {

    static String EDUPAGE_COMMAND = "getbasedata";
    static String EDUPAGE_FORMAT = "json";

    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiKeyProvider;
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull
    private final ObjectMapper objectMapper;

    @Override
    public EdupageDataResponse getBaseData(Department department) {
        // The client is used for one request and then dropped, so nothing department-specific is
        // kept between calls.
        return getClientByDepartment(department).getBaseData();
    }

    /**
     * The URL provider is read here, at build time, so a department without a URL fails before any
     * request is made.
     */
    private EdupageClient getClientByDepartment(Department department) {
        return Feign.builder()
                .encoder(new JacksonEncoder(objectMapper))
                .decoder(new JacksonDecoder(objectMapper))
                .logger(new Slf4jLogger(EdupageClient.class))
                // request line carries the api key in its query, so it must not be logged
                .logLevel(Logger.Level.NONE)
                .requestInterceptor(userAgentAddingInterceptor)
                .requestInterceptor(requestTemplate -> {
                    requestTemplate.query("cmd", EDUPAGE_COMMAND);
                    // This runs when the request is made, so the key provider is read per request,
                    // and the key is URL-encoded with UTF-8 before it is put into the template.
                    requestTemplate.query("apikey", URLEncoder.encode(apiKeyProvider.getOn(department), StandardCharsets.UTF_8));
                    requestTemplate.query("format", EDUPAGE_FORMAT);
                })
                .contract(new SpringMvcContract())
                .target(EdupageClient.class, apiUrlProvider.getOn(department));
    }
}
