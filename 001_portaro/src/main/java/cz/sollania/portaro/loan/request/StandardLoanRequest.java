package cz.sollania.portaro.loan.request;

import cz.sollania.portaro.department.Department;

import java.util.Date;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Standardni pozadavek (objednavka nebo rezervace) zpracovavany appserverem.
 */
public interface StandardLoanRequest extends NotAnonymousLoanRequest {

    /**
     * Pobocky, na kterych si ctenar dokument vyzvedne; prazdne = libovolna.
     */
    List<Department> getDesiredBuildings();

    /**
     * Datum, do kdy ma ctenar o dokument zajem.
     */
    @Nullable Date getDeadline();

    boolean isForVisitation();
}
