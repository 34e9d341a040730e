/*
 * Gathers per-record error messages and saved record ids during a refill and merges in reports
 * from single conversions, changing its collections in place, so it needs mutable ones like those
 * getEmptyReport creates.
 */
package cz.sollania.portaro.proveniencesmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.With;

@With
public record HistoricalPlaceUpdaterReport(
        Map<UUID, List<String>> errors,
        List<UUID> success
) {

    public static HistoricalPlaceUpdaterReport getEmptyReport() {
        return new HistoricalPlaceUpdaterReport(new HashMap<>(), new ArrayList<>());
    }

    public void mergeWithOtherReport(HistoricalPlaceUpdaterReport other) {
        other.errors().forEach((otherErrorKey, otherErrorValue) -> {
            // Lists for the same record are concatenated: {A:[x]} merged with {A:[y], B:[z]} gives
            // {A:[x, y], B:[z]}; success ids are appended, duplicates kept.
            errors.computeIfAbsent(otherErrorKey, uuid -> new ArrayList<>()).addAll(otherErrorValue);
        });
        success.addAll(other.success());
    }

    public void addError(UUID recordId, String error) {
        errors.computeIfAbsent(recordId, uuid -> new ArrayList<>()).add(error);
    }

    public void addSuccess(UUID recordId) {
        success.add(recordId);
    }

}
