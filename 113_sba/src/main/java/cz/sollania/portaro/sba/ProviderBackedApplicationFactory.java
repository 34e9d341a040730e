/*
 * Builds the Spring Boot Admin registration record for this application, calling the injected
 * providers anew on each createApplication call, so changed provider values appear in the next
 * registration. The health URL is derived from the management URL, which is derived from the
 * server URL.
 */
package cz.sollania.portaro.sba;

import cz.sollania.portaro.commons.object.Provider;

import de.codecentric.boot.admin.client.registration.Application;
import de.codecentric.boot.admin.client.registration.ApplicationFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@RequiredArgsConstructor
public class ProviderBackedApplicationFactory implements ApplicationFactory {

    private static final String ENDPOINTS_BASE_PATH = "/actuator";

    private static final String HEALTH_ENDPOINT_PATH = "/health";

    @NonNull
    private final Provider<String> applicationNameProvider;

    @NonNull
    private final Provider<String> serverUrlProvider;

    @NonNull
    private final Provider<String> sbaServerUsernameProvider;

    @NonNull
    private final Provider<String> sbaServerPasswordProvider;

    @NonNull
    @Override
    public Application createApplication() {
        // The server URL provider is read three times per call, once each for the service,
        // management and health URLs.
        return Application.create(getName())
                .healthUrl(getHealthUrl())
                .managementUrl(getManagementUrl())
                .serviceUrl(getServiceUrl())
                .metadata(getMetadata())
                .build();
    }

    protected String getName() {
        return this.applicationNameProvider.get();
    }

    protected String getServiceUrl() {
        return this.serverUrlProvider.get();
    }

    protected String getManagementUrl() {
        return this.serverUrlProvider.get() + ENDPOINTS_BASE_PATH;
    }

    protected String getHealthUrl() {
        return UriComponentsBuilder.fromHttpUrl(getManagementUrl()).path(HEALTH_ENDPOINT_PATH).toUriString();
    }

    protected Map<String, String> getMetadata() {
        // A fresh map on every call, holding the two credential entries.
        final Map<String, String> metadata = new HashMap<>();

        metadata.put("user.name", this.sbaServerUsernameProvider.get());
        metadata.put("user.password", this.sbaServerPasswordProvider.get());

        return metadata;
    }
}
