/*
 * Immutable domain view of one operation done on a record, holding the loaded record, department,
 * user and operation type rather than their ids. Equality and hash code use only id, so two
 * instances with the same id are equal even when other fields differ, and the with-methods return
 * modified copies.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.springframework.lang.Nullable;

@Value
@With
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"id", "eventId", "record", "department", "user", "recordOperationType", "date"}))
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecordOperation implements Identified<UUID> {

    @NonNull
    @EqualsAndHashCode.Include
    UUID id;
    // Only eventId may be null, and the generated constructor checks every other field for null.
    @Nullable
    UUID eventId;
    @NonNull
    Record record;
    @NonNull
    Department department;
    @NonNull
    BasicUser user;
    @NonNull
    RecordOperationType recordOperationType;
    @NonNull
    Instant date;
}
