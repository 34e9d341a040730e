/*
 * Names the records to refresh either directly by ID or by fond.
 */
package cz.sollania.portaro.record.util;

import java.util.List;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

public record RecordsRefreshCommand(
    @Nullable List<UUID> recordIds,
    @Nullable List<Integer> fondIds
) { }
