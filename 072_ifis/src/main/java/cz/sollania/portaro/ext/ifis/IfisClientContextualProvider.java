/*
 * Builds a Feign client for IfisClient on each getOn call, aimed at the URL that the context's
 * setting provides. The client encodes and decodes envelopes with the injected mapper. It adds the
 * injected interceptor and a text/xml Content-Type header, and reads the Spring MVC annotations on
 * IfisClient.
 */
package cz.sollania.portaro.ext.ifis;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.integ.feign.HeaderAddingRequestInterceptor;

import feign.Feign;
import feign.Logger;
import feign.RequestInterceptor;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

@RequiredArgsConstructor
public class IfisClientContextualProvider<CTX> implements ContextualProvider<CTX, IfisClient> {

    @NonNull
    private final ContextualProvider<CTX, @NonNull String> apiUrlProvider;

    @NonNull
    private final RequestInterceptor userAgentAddingInterceptor;

    /**
     * JacksonEncoder and JacksonDecoder write and read bodies through this mapper, so it must
     * produce the XML that the SOAP endpoint expects.
     */
    @NonNull
    private final ObjectMapper xmlMapper;

    @Override
    public IfisClient getOn(CTX ctx) {
        // Nothing is cached, so a changed URL setting applies from the next call on, at the cost
        // of rebuilding the client every time.
        return Feign.builder()
                .encoder(new JacksonEncoder(xmlMapper))
                .decoder(new JacksonDecoder(xmlMapper))
                .logger(new Slf4jLogger(IfisClient.class))
                // request bodies carry the SOAP password, so they are not logged
                .logLevel(Logger.Level.HEADERS)
                .requestInterceptor(userAgentAddingInterceptor)
                .requestInterceptor(HeaderAddingRequestInterceptor.ofStaticValue(HttpHeaders.CONTENT_TYPE, MediaType.TEXT_XML_VALUE))
                .contract(new SpringMvcContract())
                .target(IfisClient.class, apiUrlProvider.getOn(ctx));
    }

}
