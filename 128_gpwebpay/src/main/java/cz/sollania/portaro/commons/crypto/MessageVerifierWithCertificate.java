package cz.sollania.portaro.commons.crypto;

import cz.sollania.portaro.commons.object.Provider;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.Certificate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Verifies a signature of the UTF-8 bytes of a message against the public key of the other side's
 * certificate; a signature that does not match (or cannot be read) is not verified.
 */
@RequiredArgsConstructor
public class MessageVerifierWithCertificate {

    @NonNull
    private final String algorithm;

    @NonNull
    private final Provider<? extends Certificate> certificateProvider;

    public static MessageVerifierWithCertificate createWithSha256(@NonNull Provider<? extends Certificate> certificateProvider) {
        return new MessageVerifierWithCertificate("SHA256withRSA", certificateProvider);
    }

    public boolean verify(@NonNull String message, byte[] signatureBytes) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(certificateProvider.get());
            signature.update(message.getBytes(StandardCharsets.UTF_8));
            return signature.verify(signatureBytes);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
