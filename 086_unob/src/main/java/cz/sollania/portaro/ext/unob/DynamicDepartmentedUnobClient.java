/*
 * Fetches users data for a department by building a new Feign client on every call and passing it
 * the query id. The department selects the base URL, the basic-auth username and password and the
 * API key through four providers, so each department can reach its own endpoint with its own
 * credentials. No client is cached between calls.
 */
package cz.sollania.portaro.ext.unob;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.unob.datatypes.UnobUsersDataResponse;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;
import cz.sollania.portaro.integ.feign.QueryParameterAddingRequestInterceptor;

import feign.Feign;
import feign.Logger;
import feign.RequestInterceptor;
import feign.auth.BasicAuthRequestInterceptor;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.http.MediaType;

@RequiredArgsConstructor
public class DynamicDepartmentedUnobClient implements UnobDepartmentedClient {

    /**
     * Each provider is queried with the department whenever a client is built, which happens once
     * per getUsersData call.
     */
    private @NonNull final ContextualProvider<Department, @NonNull String> apiUrlProvider;
    private @NonNull final ContextualProvider<Department, @NonNull String> apiUsernameProvider;
    private @NonNull final ContextualProvider<Department, @NonNull String> apiPasswordProvider;
    private @NonNull final ContextualProvider<Department, @NonNull String> apiKeyProvider;
    private @NonNull final RequestInterceptor userAgentAddingInterceptor;
    private @NonNull final ObjectMapper objectMapper;

    @Override
    public UnobUsersDataResponse getUsersData(Department department, String queryId) {
        return getClientByDepartment(department).getUsersData(queryId);
    }

    private UnobClient getClientByDepartment(Department department) {
        // Every request gets the injected interceptor, an Accept header of application/json, basic
        // auth and a key query parameter. SpringMvcContract lets Feign read the Spring annotations
        // on UnobClient, and FULL logging writes request and response headers and bodies through
        // SLF4J.
        return Feign.builder()
                .encoder(new JacksonEncoder(objectMapper))
                .decoder(new JacksonDecoder(objectMapper))
                .logger(new Slf4jLogger(UnobClient.class))
                .logLevel(Logger.Level.FULL)
                .requestInterceptor(userAgentAddingInterceptor)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("Accept", MediaType.APPLICATION_JSON_VALUE))
                .requestInterceptor(new BasicAuthRequestInterceptor(apiUsernameProvider.getOn(department), apiPasswordProvider.getOn(department)))
                .requestInterceptor(QueryParameterAddingRequestInterceptor.ofStaticValue("key", apiKeyProvider.getOn(department)))
                .contract(new SpringMvcContract())
                .target(UnobClient.class, apiUrlProvider.getOn(department));
    }

}
