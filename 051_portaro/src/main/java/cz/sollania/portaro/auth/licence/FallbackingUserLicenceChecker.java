/*
 * Combines two licence checkers by logical or: each licence is checked on its own, and since ||
 * short-circuits, the fallback is asked only when the primary refuses, so a primary grant never
 * reaches the fallback.
 */
package cz.sollania.portaro.auth.licence;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Asks the primary checker first; when it refuses, the fallback checker decides.
 */
@RequiredArgsConstructor
public class FallbackingUserLicenceChecker implements UserLicenceChecker {

    @NonNull private final UserLicenceChecker primary;
    @NonNull private final UserLicenceChecker fallback;

    @Override
    public boolean hasCatalogLicence(UserAuthentication auth, Department ctx) {
        // An exception thrown by the primary propagates, and the fallback is then not asked.
        return primary.hasCatalogLicence(auth, ctx) || fallback.hasCatalogLicence(auth, ctx);
    }

    @Override
    public boolean hasLoanLicence(UserAuthentication auth, Department ctx) {
        return primary.hasLoanLicence(auth, ctx) || fallback.hasLoanLicence(auth, ctx);
    }
}
