/*
 * Decides whether a record is forbidden for a department, by checking the record's id and then its
 * status against per-department lists from two contextual providers.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "forbiddenRecordStatusesProvider", "forbiddenRecordIdsProvider"
}))
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RecordForbiddenEvaluator {

    @NonNull ContextualProvider<Department, @NonNull List<RecordStatus>> forbiddenRecordStatusesProvider;

    @NonNull ContextualProvider<Department, @NonNull List<UUID>> forbiddenRecordIdsProvider;

    public boolean evaluate(@NonNull Record record, @NonNull Department ctx) {
        // Short-circuits: when the id is listed, the status list is never fetched. Empty lists for
        // both yield false.
        return forbiddenRecordIdsProvider.getOn(ctx).contains(record.getId())
                || forbiddenRecordStatusesProvider.getOn(ctx).contains(record.getStatus());
    }

}
