package cz.sollania.portaro.commons.crypto;

import cz.sollania.portaro.commons.object.Provider;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Verifies a signature of the UTF-8 bytes of a message against the other side's public key; a
 * signature that does not match (or cannot be read) is not verified.
 */
@RequiredArgsConstructor
public class MessageVerifier {

    @NonNull
    private final String algorithm;

    @NonNull
    private final Provider<? extends PublicKey> publicKeyProvider;

    public static MessageVerifier createWithSha256(@NonNull Provider<? extends PublicKey> publicKeyProvider) {
        return new MessageVerifier("SHA256withRSA", publicKeyProvider);
    }

    public boolean verify(@NonNull String message, byte[] signatureBytes) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(publicKeyProvider.get());
            signature.update(message.getBytes(StandardCharsets.UTF_8));
            return signature.verify(signatureBytes);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
