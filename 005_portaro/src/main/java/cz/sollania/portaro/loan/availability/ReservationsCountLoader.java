package cz.sollania.portaro.loan.availability;

import java.util.UUID;

public interface ReservationsCountLoader {

    /**
     * Počet rezervací dokumentu čekajících ve frontě.
     */
    int getReservationsInQueueCount(UUID documentId);
}
