package cz.sollania.portaro.commons.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.KeyStore;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Serves the supplied keystore under the "inmemory:" url protocol (any path), written as a keystore
 * file with an empty password, so that code reading keystores only from urls (e.g. Tomcat) can use
 * a keystore built in memory. Other protocols return null (left to the JVM).
 */
@RequiredArgsConstructor
public class KeystoreSuppliedUrlStreamHandlerFactory implements URLStreamHandlerFactory {

    public static final String PROTOCOL = "inmemory";

    @NonNull
    private final Supplier<KeyStore> keyStoreSupplier;

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (!PROTOCOL.equals(protocol)) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                        connected = true;
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(keystoreBytes());
                    }
                };
            }
        };
    }

    private byte[] keystoreBytes() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            keyStoreSupplier.get().store(out, new char[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write in-memory keystore", e);
        }
    }
}
