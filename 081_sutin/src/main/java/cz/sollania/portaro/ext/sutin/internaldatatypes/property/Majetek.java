/*
 * Immutable record of one property item, with a required id and name plus optional identifiers,
 * group, serial number, and purchase and liquidation dates.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.property;

import java.time.LocalDate;

import lombok.NonNull;

public record Majetek(
        @NonNull String elementId,
        @NonNull String name,
        String identification,
        String note,
        String registrationNumber,
        MajetekSkupina groupId,
        String serialNumber,
        LocalDate liquidationDate,
        LocalDate purchaseDate
) {
}
