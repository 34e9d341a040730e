/*
 * JPA mapping of one row of the record_operation table that stores plain ids of the record, fond,
 * department, user and operation type instead of loaded objects. Fields are private with getters
 * only and no setters. The protected no-argument constructor serves JPA, and the all-arguments
 * constructor is used by the row mapper and by RecordOperationToEntityConverter. Equality and hash
 * code use only id, which lets maps keyed by entity work as expected.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

@Entity
@Table(name = "record_operation")
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"id", "recordId", "eventId", "fondId", "departmentId", "userId", "recordOperationTypeId", "date"}))
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class RecordOperationEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;
    @Column(name = "record_id")
    @NonNull
    UUID recordId;
    @Column(name = "event_id")
    @Nullable
    UUID eventId;
    // RecordOperation has no fond of its own; this value is taken from the record's fond when
    // converting.
    @Column(name = "fond_id")
    @NonNull
    Integer fondId;
    @Column(name = "department_id")
    @NonNull
    Integer departmentId;
    @Column(name = "fk_uziv")
    @NonNull
    Integer userId;
    @Column(name = "type_id")
    @NonNull
    Integer recordOperationTypeId;
    @Column(name = "creation_date")
    @NonNull
    Instant date;

}
