package cz.sollania.portaro.loan.timeslot;

import java.util.List;

public interface TimeslotOccupationLoader {

    /**
     * Sloty obsazené danou realizací výpůjčky, seřazené podle začátku.
     */
    List<TimeslotOccupation> getAllForLoanId(Integer loanRealizationId);
}
