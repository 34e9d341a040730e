/*
 * Loads an RSA private key on every get. The resource is read as ASCII, the PEM armor lines and
 * whitespace are removed, and the rest is Base64-decoded and parsed as PKCS#8.
 */
package cz.sollania.portaro.commons.crypto;

import cz.sollania.portaro.commons.object.Provider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.io.Resource;

/**
 * Reads an unencrypted RSA private key in PKCS#8 PEM form ("BEGIN PRIVATE KEY") from the resource
 * on each call.
 */
@RequiredArgsConstructor
public class PrivateKeyFromUnencryptedKeyResourceProvider implements Provider<PrivateKey> {

    @NonNull
    private final Resource resource;

    @Override
    public PrivateKey get() {
        try (InputStream inputStream = resource.getInputStream()) {
            String pem = new String(inputStream.readAllBytes(), StandardCharsets.US_ASCII);
            // The basic Base64 decoder rejects line breaks, so all whitespace must go once the
            // BEGIN and END lines are cut.
            String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            // Any failure, including bad Base64 or a key in PKCS#1 form, is wrapped with the
            // resource's name.
            throw new IllegalStateException("Cannot load private key from %s".formatted(resource), e);
        }
    }
}
