/*
 * Spring configuration that builds the embedded analytics beans: a composite iframe URL provider,
 * an OR-combined department flag for whether embedded analytics is enabled, and the API
 * controller. The controller is wired with the composite, which holds no providers until register
 * is called on it.
 */
package cz.sollania.portaro.analytics.embedded;

import cz.sollania.portaro.commons.contextual.OrBooleanContextualProvider;
import cz.sollania.portaro.department.Department;

import lombok.NoArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@NoArgsConstructor
@Configuration
public class AnalyticsConfig {

    @Bean
    public SingleEnabledCompositeIframeEmbeddingsUrlProvider compositeIframeEmbeddingsUrlProvider() {
        return new SingleEnabledCompositeIframeEmbeddingsUrlProvider();
    }

    @Bean
    public OrBooleanContextualProvider<Department> embeddedAnalyticsEnabled() {
        return new OrBooleanContextualProvider<>();
    }

    @Bean
    public AnalyticsEmbeddedApiController analyticsEmbeddedApiController() {
        // Calling the bean method inside a proxied @Configuration class returns the container's
        // singleton composite, not a new empty instance.
        return new AnalyticsEmbeddedApiController(compositeIframeEmbeddingsUrlProvider());
    }
}
