/*
 * Immutable record of one time-bounded assignment of a property item to a division, an activity, a
 * user and a rental division.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.property;

import java.time.LocalDate;

public record MajetekZaznam(
        LocalDate validFrom,
        LocalDate validTo,
        Integer divisionId, // organizacni zarazeni
        Integer activityId, // cinnost
        Integer userElementId,
        Integer rentalDivisionId
) {
}
