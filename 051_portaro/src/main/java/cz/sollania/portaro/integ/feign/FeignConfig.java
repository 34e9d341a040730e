package cz.sollania.portaro.integ.feign;

import cz.sollania.portaro.commons.object.Provider;

import feign.RequestInterceptor;

import org.springframework.http.HttpHeaders;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * What the Feign clients of the outside systems share: the program's own User-Agent header.
 */
@Configuration
@RequiredArgsConstructor
public class FeignConfig {

    @NonNull private final Provider<@NonNull String> userAgentProvider;

    @Bean
    public RequestInterceptor userAgentAddingInterceptor() {
        return new HeaderAddingRequestInterceptor(HttpHeaders.USER_AGENT, userAgentProvider);
    }
}
