package cz.sollania.portaro.loan.renewal;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;

import java.util.List;

import lombok.NonNull;

/**
 * Prodlouzeni vice vypujcek najednou. Pri ignoreSomeLoansNotRenewed se neuspesna prodlouzeni jen
 * zaznamenaji, jinak se pred prodlouzenim overi vsechny a prvni neprodlouzitelna ukonci cele prodluzovani
 * (zadna se neprodlouzi).
 */
public record RenewalAllCommand(
        @NonNull List<Loan> loans,
        @NonNull Department renewingDepartment,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        boolean ignoreSomeLoansNotRenewed
) {
}
