/*
 * Holds two optional lists, one of record id and fond pairs and one of fonds; either may be null.
 */
package cz.sollania.portaro.util.database.commands;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import org.jspecify.annotations.Nullable;

public record RecordsRefreshRequest(@Nullable List<RecordIdFondPair> records,
                                    @Nullable List<Fond> fonds) {
}
