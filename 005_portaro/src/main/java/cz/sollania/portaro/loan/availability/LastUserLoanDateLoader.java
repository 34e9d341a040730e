package cz.sollania.portaro.loan.availability;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;

public interface LastUserLoanDateLoader {

    /**
     * Datum poslední výpůjčky dokumentu daným uživatelem, prázdné když si ho nikdy nepůjčil.
     */
    Optional<Date> getLastUserLoanDate(UUID documentId, Integer userId);
}
