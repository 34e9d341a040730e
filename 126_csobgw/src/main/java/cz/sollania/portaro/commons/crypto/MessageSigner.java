/*
 * Produces raw signature bytes of a string's UTF-8 encoding, using the configured JCA algorithm
 * and the key provider's private key; createWithSha256 fixes the algorithm to SHA256withRSA.
 */
package cz.sollania.portaro.commons.crypto;

import cz.sollania.portaro.commons.object.Provider;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Signs the UTF-8 bytes of a message with the private key of the provider.
 */
@RequiredArgsConstructor
public class MessageSigner {

    @NonNull
    private final String algorithm;

    @NonNull
    private final Provider<? extends PrivateKey> privateKeyProvider;

    public static MessageSigner createWithSha256(@NonNull Provider<? extends PrivateKey> privateKeyProvider) {
        return new MessageSigner("SHA256withRSA", privateKeyProvider);
    }

    public byte[] sign(@NonNull String message) {
        try {
            // A new Signature is made on each call and the key is fetched each time, so calls
            // share no signing state.
            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(privateKeyProvider.get());
            signature.update(message.getBytes(StandardCharsets.UTF_8));
            return signature.sign();
        } catch (GeneralSecurityException e) {
            // Checked security failures, such as an unknown algorithm or an unusable key, become
            // unchecked.
            throw new IllegalStateException("Cannot sign message", e);
        }
    }
}
