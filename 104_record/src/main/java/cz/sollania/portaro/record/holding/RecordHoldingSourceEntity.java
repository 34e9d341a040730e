/*
 * JPA mapping of one record_holding_source row, the persisted form of a holding source. Equality
 * rests on id alone, and JPA uses the protected no-argument constructor.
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
import lombok.experimental.FieldDefaults;

@Entity
@Table(name = "record_holding_source")
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class RecordHoldingSourceEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;

    @Column(name = "record_holding_id")
    @NonNull
    UUID recordHoldingId;

    /**
     * Stored as the plain integer column type_id rather than as the enum, so reading or writing a
     * type needs a conversion outside this class.
     */
    @Column(name = "type_id")
    @NonNull
    Integer typeId;

    @Column(name = "creation_event_id")
    @NonNull
    UUID creationEventId;

}
