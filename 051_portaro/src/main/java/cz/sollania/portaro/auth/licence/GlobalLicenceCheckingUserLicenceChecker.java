/*
 * Both licence answers depend only on whether the global licence provider yields a licence without
 * throwing. The user and the department are ignored, so every user gets the same answer at a given
 * moment.
 */
package cz.sollania.portaro.auth.licence;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.licence.Licence;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Grants both licences when the global licence of the installation resolves; without a valid
 * licence (it cannot be resolved) both are refused.
 */
@Slf4j
@RequiredArgsConstructor
public class GlobalLicenceCheckingUserLicenceChecker implements UserLicenceChecker {

    @NonNull private final Provider<@NonNull Licence> licenceProvider;

    @Override
    public boolean hasCatalogLicence(UserAuthentication auth, Department ctx) {
        return hasValidLicence();
    }

    @Override
    public boolean hasLoanLicence(UserAuthentication auth, Department ctx) {
        return hasValidLicence();
    }

    private boolean hasValidLicence() {
        try {
            // The licence itself is discarded and only the absence of a RuntimeException counts;
            // the provider is asked anew on each check.
            licenceProvider.get();
            return true;
        } catch (RuntimeException e) {
            log.debug("Global licence cannot be resolved: {}", e.getMessage());
            return false;
        }
    }
}
