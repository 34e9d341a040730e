package cz.sollania.portaro.commons.crypto;

import java.security.SecureRandom;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Random strings from a cryptographically strong generator, e.g. for OAuth2 nonce values.
 */
@RequiredArgsConstructor
public class SecuredRandomStringGenerator {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    @NonNull
    private final SecureRandom random;

    public SecuredRandomStringGenerator() {
        this(new SecureRandom());
    }

    /**
     * @return string of the given length made of ASCII letters (a-z, A-Z)
     */
    public String generateLetters(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        }
        return sb.toString();
    }
}
