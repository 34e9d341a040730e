package cz.sollania.portaro.licence;

import cz.sollania.portaro.commons.object.Provider;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.client.RestOperations;

/**
 * Licence key fetched from the vendor's licence server for the serial code and api key. The
 * licence server is not part of this build and not known to it, so no key is fetched: after the
 * serial code and api key are read (each throws when not set), the fetch fails.
 */
@RequiredArgsConstructor
public class LicenceServerFetchingLicenceKeyProvider implements Provider<@NonNull String> {

    @NonNull private final RestOperations rest;
    @NonNull private final Provider<@NonNull String> serialCodeProvider;
    @NonNull private final Provider<@NonNull String> apiKeyProvider;
    @NonNull private final Map<String, Provider<?>> extraDataProviders = new LinkedHashMap<>();

    /**
     * Data sent along with the request for a key (read at each fetch).
     */
    public LicenceServerFetchingLicenceKeyProvider withExtraData(@NonNull String name, @NonNull Provider<?> valueProvider) {
        extraDataProviders.put(name, valueProvider);
        return this;
    }

    @Override
    public @NonNull String get() {
        String serialCode = serialCodeProvider.get();
        apiKeyProvider.get();
        throw new IllegalStateException("Licence key of serial code %s cannot be fetched: no licence server is known to this build".formatted(serialCode));
    }
}
