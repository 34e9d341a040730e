package cz.sollania.portaro.licence.valcode;

import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.licence.LicenceKeyDecoder;

/**
 * Reads the licence from a deciphered validation code. The layout of the code is the vendor's and
 * is not part of this build, so every code is refused.
 */
public class DecipheredValidationCodeLicenceKeyDecoder implements LicenceKeyDecoder {

    @Override
    public Licence decode(String validationCode) {
        throw new UnsupportedOperationException("Validation codes cannot be read in this build");
    }
}
