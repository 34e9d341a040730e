package cz.sollania.portaro.id;

import java.security.SecureRandom;
import java.util.UUID;

import lombok.NonNull;

/**
 * Generování UUID. Identifikátory (klíče záznamů) jsou časově řazené (UUID verze 7), náhodné hodnoty jsou UUID verze 4.
 */
public class UuidGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Časově řazené UUID (verze 7): 48 bitů milisekund od epochy, zbytek náhodný.
     */
    public static @NonNull UUID forIdentifier() {
        long millis = System.currentTimeMillis();
        long msb = (millis << 16) | 0x7000L | (RANDOM.nextInt() & 0x0FFFL);
        long lsb = (RANDOM.nextLong() & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
        return new UUID(msb, lsb);
    }

    public static @NonNull String forIdentifierString() {
        return forIdentifier().toString();
    }

    public static @NonNull String forIdentifierWithoutDashes() {
        return forIdentifierString().replace("-", "");
    }

    /**
     * Kratky identifikator (12 znaku, 48 nahodnych bitu) pro objekty zijici jen v pameti, napr. editace zaznamu.
     */
    public static @NonNull String forIdentifierShortcut() {
        String string = forRandomString();
        return string.substring(string.length() - 12);
    }

    public static @NonNull UUID forRandom() {
        return UUID.randomUUID();
    }

    public static @NonNull String forRandomString() {
        return forRandom().toString();
    }

    /**
     * Kratka (6 znaku) zkratka UUID pro logy a vypisy; bere konec UUID, ktery je i u casove
     * razenych UUID nahodny.
     */
    public static @NonNull String abbr6(@NonNull UUID uuid) {
        String string = uuid.toString();
        return string.substring(string.length() - 6);
    }
}
