package cz.sollania.portaro.licence.valcode;

import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.licence.LicenceKeyDecoder;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Reads a ciphered validation code: deciphers it and hands the plain code to the deciphered
 * decoder. The cipher is the vendor's and is not part of this build, so no code is deciphered
 * and every code is refused.
 */
@RequiredArgsConstructor
public class CipheredValidationCodeLicenceKeyDecoder implements LicenceKeyDecoder {

    @NonNull
    private final LicenceKeyDecoder decipheredDecoder;

    @Override
    public Licence decode(String validationCodeCipher) {
        throw new UnsupportedOperationException("Validation codes cannot be deciphered in this build");
    }
}
