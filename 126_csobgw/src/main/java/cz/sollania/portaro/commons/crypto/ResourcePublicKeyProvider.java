/*
 * Loads an RSA public key on every get. The resource is read as ASCII, the PEM armor lines and
 * whitespace are removed, and the rest is Base64-decoded and parsed as an X.509
 * SubjectPublicKeyInfo.
 */
package cz.sollania.portaro.commons.crypto;

import cz.sollania.portaro.commons.object.Provider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;

/**
 * Reads an RSA public key in PEM form ("BEGIN PUBLIC KEY") from the resource on each call.
 */
@RequiredArgsConstructor
public class ResourcePublicKeyProvider implements Provider<PublicKey> {

    @NonNull
    private final Resource resource;

    @Override
    public PublicKey get() {
        try (InputStream inputStream = resource.getInputStream()) {
            String pem = new String(inputStream.readAllBytes(), StandardCharsets.US_ASCII);
            String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            // A certificate PEM does not parse here, because X509EncodedKeySpec takes a bare
            // public key, not a whole certificate.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            // Every failure is wrapped as unchecked, with the resource's name.
            throw new IllegalStateException("Cannot load public key from %s".formatted(resource), e);
        }
    }
}
