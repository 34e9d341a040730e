/*
 * Reads an X.509 certificate chain from Spring resources: the main resource's certificates come
 * first in file order, then those of the optional CA resource. Any read or parse failure becomes
 * an IllegalStateException naming the resource.
 */
package cz.sollania.portaro.commons.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.core.io.Resource;

public class KeyPairUtils {

    /**
     * Reads the X.509 certificates (PEM or DER) of the resource, in order, followed by those of the
     * CA resource when given.
     */
    public static List<X509Certificate> getCertificateChainFromResource(@NonNull Resource certificateResource, @Nullable Resource caCertificateResource) {
        // Copied into an ArrayList because toList returns an unmodifiable list that addAll could
        // not extend.
        List<X509Certificate> chain = new ArrayList<>(readCertificates(certificateResource));
        if (caCertificateResource != null) {
            chain.addAll(readCertificates(caCertificateResource));
        }
        return chain;
    }

    private static List<X509Certificate> readCertificates(@NonNull Resource resource) {
        // try-with-resources closes the stream on success and on failure.
        try (InputStream inputStream = resource.getInputStream()) {
            // generateCertificates reads every certificate in the stream, so a PEM file with
            // several blocks gives several entries, each cast to X509Certificate.
            return CertificateFactory.getInstance("X.509").generateCertificates(inputStream).stream()
                    .map(X509Certificate.class::cast)
                    .toList();
        } catch (IOException | CertificateException e) {
            throw new IllegalStateException("Cannot read certificates from %s".formatted(resource), e);
        }
    }

}
