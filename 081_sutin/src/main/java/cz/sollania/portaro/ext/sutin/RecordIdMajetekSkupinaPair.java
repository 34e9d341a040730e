/*
 * Pairs a record UUID with a MajetekSkupina value in one immutable record.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.ext.sutin.internaldatatypes.property.MajetekSkupina;

import java.util.UUID;

public record RecordIdMajetekSkupinaPair(
        UUID recordId,
        MajetekSkupina majetekSkupina
) { }
