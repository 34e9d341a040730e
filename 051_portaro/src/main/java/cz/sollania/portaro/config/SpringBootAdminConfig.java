/*
 * Supplies the Spring Boot Admin client with an ApplicationFactory whose values all come from
 * providers. The name and the service URL are computed from root-level data, and the last two
 * values are fixed static strings.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.FallbackingProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.sba.ProviderBackedApplicationFactory;

import de.codecentric.boot.admin.client.registration.ApplicationFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class SpringBootAdminConfig {

    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;

    @NonNull
    private final Provider<@NonNull String> rootSerialCodeProvider;

    @NonNull
    private final Provider<Department> rootDepartmentProvider;

    /**
     * This provider may return null, and the factory below then uses a static fallback URL
     * instead.
     */
    @NonNull
    private final Provider<@NullableNotBlank String> rootServerUrlProvider;

    @Bean
    public ApplicationFactory applicationFactory() {
        // The name is built lazily from the root department's system institution name and the root
        // serial code. For example, institution "X" and serial code "Y" give "portaro X (Y)".
        // fallbackOnNull makes the URL provider fall back only when the root URL is null.
        return new ProviderBackedApplicationFactory(
                () -> String.format("portaro %s (%s)", systemInstitutionProvider.getOn(rootDepartmentProvider.get()).name(), rootSerialCodeProvider.get()),
                FallbackingProvider
                        .ofStaticFallback(rootServerUrlProvider, "http://localhost")
                        .fallbackOnNull(),
                StaticProvider.of("system-sba-server"),
                StaticProvider.of("<SBA_CLIENT_SECRET>")
        );
    }
}
