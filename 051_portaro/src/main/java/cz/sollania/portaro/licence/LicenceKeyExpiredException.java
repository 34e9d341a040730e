package cz.sollania.portaro.licence;

/**
 * The licence key is valid but has expired.
 */
public class LicenceKeyExpiredException extends RuntimeException {

    public LicenceKeyExpiredException() {
        super("Licence key has expired");
    }
}
