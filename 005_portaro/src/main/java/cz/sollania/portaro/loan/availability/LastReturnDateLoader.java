package cz.sollania.portaro.loan.availability;

import java.util.Date;
import java.util.Optional;
import java.util.UUID;

public interface LastReturnDateLoader {

    /**
     * Datum posledního vrácení kteréhokoliv exempláře dokumentu, prázdné když nebyl nikdy vrácen.
     */
    Optional<Date> getLastReturnDateOfDocument(UUID documentId);
}
