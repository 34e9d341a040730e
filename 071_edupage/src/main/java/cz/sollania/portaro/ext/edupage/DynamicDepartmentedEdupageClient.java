/*
 * Fetches Edupage base data for a department by building a Feign client on each call, aimed at
 * that department's API URL from a contextual provider. Each request goes through the shared
 * user-agent interceptor and then a lambda interceptor that adds the fixed cmd and format query
 * parameters and the department's API key. Jackson, with the injected ObjectMapper, encodes and
 * decodes the bodies. The Spring MVC contract reads the request mapping declared on EdupageClient.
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

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.cloud.openfeign.support.SpringMvcContract;

@AllArgsConstructor
public class DynamicDepartmentedEdupageClient implements EdupageDepartmentedClient {

    static String EDUPAGE_COMMAND = "getbasedata";
    static String EDUPAGE_FORMAT = "json";

    @NonNull private final ContextualProvider<Department, @NonNull String> apiUrlProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> apiKeyProvider;
    @NonNull private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull private final ObjectMapper objectMapper;

    @Override
    public EdupageDataResponse getBaseData(Department department) {
        // A new client is built on every call, so the URL is read from its provider each time
        // rather than fixed once.
        return getClientByDepartment(department).getBaseData();
    }

    private EdupageClient getClientByDepartment(Department department) {
        return Feign.builder()
                .encoder(new JacksonEncoder(objectMapper))
                .decoder(new JacksonDecoder(objectMapper))
                .logger(new Slf4jLogger(EdupageClient.class))
                .logLevel(Logger.Level.FULL)
                .requestInterceptor(userAgentAddingInterceptor)
                .requestInterceptor(requestTemplate -> {
                    requestTemplate.query("cmd", EDUPAGE_COMMAND);
                    // The key is looked up inside the interceptor, so it is resolved on each
                    // request, for the department captured when the client was built.
                    requestTemplate.query("apikey", apiKeyProvider.getOn(department));
                    requestTemplate.query("format", EDUPAGE_FORMAT);
                })
                .contract(new SpringMvcContract())
                .target(EdupageClient.class, apiUrlProvider.getOn(department));
    }

}
