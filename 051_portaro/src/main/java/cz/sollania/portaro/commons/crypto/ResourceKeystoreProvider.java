package cz.sollania.portaro.commons.crypto;

import cz.sollania.portaro.commons.object.Provider;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;

/**
 * Loads the keystore from the resource on each call; ofJks also loads it once on creation, so a missing or unreadable
 * keystore fails where HTTPS is set up (which then goes on without it), not at the connector's start.
 */
@RequiredArgsConstructor
public class ResourceKeystoreProvider implements Supplier<KeyStore> {

    @NonNull
    private final Provider<? extends Resource> resourceProvider;

    @NonNull
    private final String keystoreType;

    @NonNull
    private final String keystorePassword;

    public static ResourceKeystoreProvider ofJks(@NonNull Provider<? extends Resource> resourceProvider, @NonNull String keystorePassword) {
        ResourceKeystoreProvider provider = new ResourceKeystoreProvider(resourceProvider, "JKS", keystorePassword);
        provider.get();
        return provider;
    }

    @Override
    public KeyStore get() {
        Resource resource = resourceProvider.get();
        try (InputStream inputStream = resource.getInputStream()) {
            KeyStore keyStore = KeyStore.getInstance(keystoreType);
            keyStore.load(inputStream, keystorePassword.toCharArray());
            return keyStore;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load %s keystore from %s".formatted(keystoreType, resource), e);
        }
    }
}
