/*
 * JPA mapping of one record_holding row, which ties a record to a department and to the events
 * that created, discarded and deleted the holding. JPA uses the protected no-argument constructor.
 * The public all-argument constructor throws NullPointerException for a null in any @NonNull
 * field.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

@Entity
@Table(name = "record_holding")
@Getter
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class RecordHoldingEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;

    @Column(name = "record_id")
    @NonNull
    UUID recordId;

    @Column(name = "department_id")
    @NonNull
    Integer departmentId;

    @Column(name = "creation_event_id")
    @NonNull
    UUID creationEventId;

    /**
     * Nullable, unlike the creation event, so a holding can exist with no discardion or deletion
     * event recorded.
     */
    @Column(name = "discardion_event_id")
    @Nullable
    UUID discardionEventId;

    @Column(name = "deletion_event_id")
    @Nullable
    UUID deletionEventId;

}
