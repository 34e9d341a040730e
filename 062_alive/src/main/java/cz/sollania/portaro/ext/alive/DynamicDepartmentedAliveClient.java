/*
 * Serves the per-department Alive calls by building a new Feign client for each request from that
 * department's URL, username and password. Each client encodes and decodes JSON with the shared
 * ObjectMapper and turns error responses into exceptions through AliveErrorDecoder. It logs at
 * Feign's FULL level through SLF4J. It adds the user-agent, Accept and Content-Type headers plus
 * Basic authentication. Endpoint mappings are read from the Spring MVC annotations on AliveClient.
 */
package cz.sollania.portaro.ext.alive;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.alive.datatypes.AliveTransactionRequest;
import cz.sollania.portaro.ext.alive.datatypes.AliveTransactionResponse;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerifyRequest;
import cz.sollania.portaro.ext.alive.datatypes.AliveVerifyResponse;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;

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

@RequiredArgsConstructor
public class DynamicDepartmentedAliveClient implements AliveDepartmentedClient {

    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUrlProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiUsernameProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> apiPasswordProvider;
    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;
    @NonNull
    private final ObjectMapper objectMapper;

    /**
     * Delegates to a client built for this department, so the request goes to that department's
     * URL with its credentials.
     */
    @Override
    public AliveVerifyResponse verify(Department ctx, AliveVerifyRequest request) {
        return getClientByDepartment(ctx).verify(request);
    }

    @Override
    public AliveTransactionResponse transaction(Department ctx, AliveTransactionRequest request) {
        return getClientByDepartment(ctx).transaction(request);
    }

    /**
     * Nothing is cached. Every verify or transaction call reads the three providers again and
     * builds a new client, so new values take effect on the next call without a restart.
     */
    private AliveClient getClientByDepartment(Department department) {
        return Feign.builder()
                .encoder(new JacksonEncoder(objectMapper))
                .decoder(new JacksonDecoder(objectMapper))
                .errorDecoder(new AliveErrorDecoder(objectMapper))
                .logger(new Slf4jLogger(AliveClient.class))
                .logLevel(Logger.Level.FULL)
                .requestInterceptor(userAgentAddingInterceptor)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("Accept", "application/json"))
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue("Content-Type", "application/json"))
                .requestInterceptor(new BasicAuthRequestInterceptor(
                        apiUsernameProvider.getOn(department),
                        apiPasswordProvider.getOn(department)
                        ))
                .contract(new SpringMvcContract())
                .target(AliveClient.class, apiUrlProvider.getOn(department));
    }
}
