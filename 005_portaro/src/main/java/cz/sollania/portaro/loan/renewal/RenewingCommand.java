package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;

/**
 * Prodlouzeni (nebo dotaz na moznost prodlouzeni) jedne vypujcky.
 */
public interface RenewingCommand {

    Loan loan();

    /**
     * Oddeleni, ve kterem se prodluzuje (napr. oddeleni terminalu).
     */
    Department renewingDepartment();

    Department ctx();

    UserAuthentication currentAuth();
}
