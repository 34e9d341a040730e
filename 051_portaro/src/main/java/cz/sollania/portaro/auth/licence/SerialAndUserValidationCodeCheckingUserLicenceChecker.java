/*
 * Both answers come from the same test over the active user's editor accounts, and the department
 * is ignored. Only the cache is shared between calls; clearCache empties it, and after that each
 * code is decoded again on its next check.
 */
package cz.sollania.portaro.auth.licence;

import com.google.common.cache.Cache;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.licence.LicenceKeyDecoder;
import cz.sollania.portaro.licence.valcode.CipheredValidationCodeLicenceKeyDecoder;
import cz.sollania.portaro.licence.valcode.DecipheredValidationCodeLicenceKeyDecoder;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Grants both licences to a librarian whose active editor account carries a validation code that
 * decodes to a licence. Decoded licences are cached by validation code; a code that cannot be
 * decoded is refused.
 */
@Slf4j
@RequiredArgsConstructor
public class SerialAndUserValidationCodeCheckingUserLicenceChecker implements UserLicenceChecker, CacheCleaner {

    @NonNull private final Cache<String, Licence> cache;
    /**
     * Initialised here, so the Lombok constructor takes only the cache; decoding runs through the
     * ciphered decoder wrapping the deciphered one.
     */
    @NonNull private final LicenceKeyDecoder validationCodeDecoder = new CipheredValidationCodeLicenceKeyDecoder(new DecipheredValidationCodeLicenceKeyDecoder());

    @Override
    public boolean hasCatalogLicence(UserAuthentication auth, Department ctx) {
        return hasLicencedEditorAccount(auth);
    }

    @Override
    public boolean hasLoanLicence(UserAuthentication auth, Department ctx) {
        return hasLicencedEditorAccount(auth);
    }

    private boolean hasLicencedEditorAccount(UserAuthentication auth) {
        // Inactive accounts and null or blank codes are skipped, and anyMatch stops at the first
        // valid code; a user with no such account is refused.
        return auth.getActiveUser().getEditorAccounts().stream()
                .filter(EditorAccount::isActive)
                .map(EditorAccount::getValidationCode)
                .filter(code -> code != null && !code.isBlank())
                .anyMatch(this::isValid);
    }

    private boolean isValid(@NonNull String validationCode) {
        try {
            // Guava runs the decoder only when the code is not cached; a decoder failure (wrapped
            // by Guava) or a null result is caught below and nothing is stored, so a bad code is
            // decoded again on every check.
            cache.get(validationCode, () -> validationCodeDecoder.decode(validationCode));
            return true;
        } catch (Exception e) {
            log.debug("Validation code of user cannot be decoded: {}", e.getMessage());
            return false;
        }
    }

    @Override
    public void clearCache() {
        cache.invalidateAll();
    }
}
