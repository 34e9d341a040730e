package cz.sollania.portaro.licence.jwt;

import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.licence.LicenceKeyDecoder;

/**
 * Reads a licence key, a JWT signed by the vendor, verified with the vendor's public key. The
 * public key and the claims of the licence are the vendor's and are not part of this build, so no
 * key is verified and every key is refused.
 */
public class Auth0JwtLicenceKeyDecoder implements LicenceKeyDecoder {

    public static Auth0JwtLicenceKeyDecoder ofInternalPublicKey() {
        return new Auth0JwtLicenceKeyDecoder();
    }

    @Override
    public Licence decode(String key) {
        throw new UnsupportedOperationException("Licence keys cannot be verified in this build");
    }
}
