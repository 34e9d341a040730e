/*
 * Registers the Metabase embedding beans and, once the application is ready, plugs them into the
 * shared analytics composites. The URL and secret-key settings are read per department, and the
 * secret is mapped into a JWT encoder. The enabled setting becomes its own bean, which both the
 * embedded-analytics switch and the URL-provider composite reuse.
 */
package cz.sollania.portaro.ext.metabase;

import com.nimbusds.jose.jwk.source.ImmutableSecret;

import cz.sollania.portaro.analytics.embedded.SingleEnabledCompositeIframeEmbeddingsUrlProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.OrBooleanContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.setting.SettingLoader;

import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.security.oauth2.jwt.NimbusJwtEncoder;

@Configuration
@RequiredArgsConstructor
public class MetabaseConfig {

    private final @NonNull SettingLoader settingLoader;
    private final @NonNull SingleEnabledCompositeIframeEmbeddingsUrlProvider compositeIframeEmbeddingsUrlProvider;
    private final @NonNull OrBooleanContextualProvider<Department> embeddedAnalyticsEnabled;


    /**
     * The secret-key string becomes the raw HMAC key through its UTF-8 bytes. Both settings are
     * wrapped with throwingWhenNull, so a department lacking a URL or secret does not hand null
     * into the provider.
     */
    @Bean
    public MetabaseIframeEmbeddingsUrlProvider metabaseIframeEmbeddingsUrlProvider() {
        return new MetabaseIframeEmbeddingsUrlProvider(
                settingLoader.getDepartmentedProvider(MetabaseSettingKeys.METABASE_URL).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(MetabaseSettingKeys.METABASE_SECRET_KEY)
                        .andThen(secretKey -> new NimbusJwtEncoder(new ImmutableSecret<>(secretKey.getBytes(StandardCharsets.UTF_8))))
                        .throwingWhenNull()
        );
    }

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> metabaseEnabledProvider() {
        return settingLoader.getDepartmentedProvider(MetabaseSettingKeys.METABASE_ENABLED);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerAnalytics() {
        embeddedAnalyticsEnabled.add(metabaseEnabledProvider());
        compositeIframeEmbeddingsUrlProvider.register(
                metabaseEnabledProvider(),
                metabaseIframeEmbeddingsUrlProvider()
        );
    }
}
