package cz.sollania.portaro.auth.licence;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

/**
 * Zda ma prihlaseny uzivatel licenci ke katalogizaci nebo k vypujcnimu protokolu.
 */
public interface UserLicenceChecker {

    boolean hasCatalogLicence(UserAuthentication auth, Department ctx);

    boolean hasLoanLicence(UserAuthentication auth, Department ctx);
}
