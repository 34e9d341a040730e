package cz.sollania.portaro.licence;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The licence that the key of the key provider grants, read by the decoder on each get.
 */
@RequiredArgsConstructor
public class LicenceKeyDecodingLicenceProvider implements Provider<@NonNull Licence> {

    @NonNull private final Provider<@NonNull String> licenceKeyProvider;
    @NonNull private final LicenceKeyDecoder licenceKeyDecoder;

    @Override
    public @NonNull Licence get() {
        return licenceKeyDecoder.decode(licenceKeyProvider.get());
    }
}
