package cz.sollania.portaro.licence;

import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Whether a licence key has expired: the decoder signals an expired key by
 * {@link LicenceKeyExpiredException}. A key the decoder refuses for another reason is not taken as
 * expired: the refusal is thrown.
 */
@RequiredArgsConstructor
public class LicenceKeyDecodingLicenceKeyExpiredPredicate implements Predicate<@NonNull String> {

    @NonNull private final LicenceKeyDecoder licenceKeyDecoder;

    @Override
    public boolean test(@NonNull String licenceKey) {
        try {
            licenceKeyDecoder.decode(licenceKey);
            return false;
        } catch (LicenceKeyExpiredException e) {
            return true;
        }
    }
}
