/*
 * Immutable value for one record's holding in one department, with a required creation event and
 * optional discard and deletion events. Equality and hash code depend on the id alone.
 */
package cz.sollania.portaro.record.holding;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecordHolding implements Identified<UUID> {

    /**
     * Because only the id is included, two instances with the same id but different departments or
     * events compare equal.
     */
    @EqualsAndHashCode.Include
    @NonNull
    UUID id;

    // Id Záznamu
    @NonNull
    UUID recordId;

    // Pobočka výtisku
    @NonNull
    Department department;

    // Vznik
    @NonNull
    UUID creationEventId;

    // Vyřazení
    @Nullable
    UUID discardionEventId;

    // Smazání
    @Nullable
    UUID deletionEventId;

    /**
     * Compares only the departments, using Department.equals, and needs a non-null other holding.
     */
    public boolean isOfSameDepartment(final RecordHolding other) {
        return other.getDepartment().equals(department);
    }

    /**
     * Derived flag, kept out of JSON output; it is true once either a discard or a deletion event
     * is set.
     */
    @JsonIgnore
    public boolean isDiscardedOrDeleted() {
        return discardionEventId != null || deletionEventId != null;
    }
}
