/*
 * Encrypts text messages into URL-safe strings and decrypts them back. encrypt draws a fresh IV
 * from the instance's SecureRandom, encrypts the UTF-8 bytes and Base64-encodes the IV and the
 * ciphertext as one array. decrypt decodes that array, splits it at IV_LENGTH and decrypts the
 * rest with that IV. Both sides build the key anew from the provider's string, so a message
 * decrypts only while the provider returns the key it was encrypted with.
 */
package cz.sollania.portaro.commons.crypto;

import cz.sollania.portaro.commons.object.Provider;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Encrypts short messages (e.g. tokens put into links) with a symmetric key. The output is the
 * random IV followed by the ciphertext, as URL-safe Base64 without padding. The key is read on
 * every call.
 */
@RequiredArgsConstructor
public class MessageCryptor {

    /**
     * Sixteen bytes is the AES block size, and CBC requires an IV of exactly that length.
     */
    private static final int IV_LENGTH = 16;

    @NonNull private final String transformation;
    @NonNull private final String keyAlgorithm;
    @NonNull private final Provider<@NonNull String> keyProvider;
    @NonNull private final SecureRandom secureRandom = new SecureRandom();

    /**
     * AES in CBC mode with PKCS5 padding; a key of 16, 24 or 32 characters gives AES-128/192/256.
     */
    public static MessageCryptor createWithAesCbcPkcs5Padding(@NonNull Provider<@NonNull String> keyProvider) {
        return new MessageCryptor("AES/CBC/PKCS5Padding", "AES", keyProvider);
    }

    public String encrypt(@NonNull String message) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            secureRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            // PKCS5 padding rounds the message up to whole 16-byte blocks: a 5-byte message gives
            // 16 bytes of ciphertext, 32 bytes with the IV, and 43 Base64 characters.
            byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(result);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt message", e);
        }
    }

    public String decrypt(@NonNull String encryptedMessage) {
        try {
            byte[] data = Base64.getUrlDecoder().decode(encryptedMessage);
            // Input no longer than the IV carries no ciphertext. A malformed Base64 string already
            // fails in decode with IllegalArgumentException, and a wrong key or padding ends in
            // the same exception type below.
            if (data.length <= IV_LENGTH) {
                throw new IllegalArgumentException("Encrypted message is too short");
            }
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            return new String(cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot decrypt message", e);
        }
    }

    private SecretKeySpec key() {
        // The key length that counts is the UTF-8 byte count of the string, so each non-ASCII
        // character takes more than one byte.
        return new SecretKeySpec(keyProvider.get().getBytes(StandardCharsets.UTF_8), keyAlgorithm);
    }
}
