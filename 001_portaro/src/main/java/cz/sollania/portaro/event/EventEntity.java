/*
 * JPA entity for one row of the event table that keeps the initiator and department only as
 * integer ids. EventToEntityConverter and EventEntityToEventConverter translate between it and
 * Event.
 */
package cz.sollania.portaro.event;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Řádek tabulky event.
 */
@Entity
@Table(name = "event")
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@AllArgsConstructor
@EqualsAndHashCode(of = "id")
public class EventEntity implements Identified<UUID> {

    /**
     * Equality and hash code use only this id, so two instances of the same row compare equal.
     */
    @Id
    @Column(name = "id")
    @NonNull
    private UUID id;

    @Column(name = "code")
    @NonNull
    private String code;

    @Column(name = "create_date")
    @NonNull
    private Instant createDate;

    @Column(name = "initiator_user_id")
    @NonNull
    private Integer initiatorUserId;

    @Column(name = "department_id")
    @NonNull
    private Integer departmentId;

    /**
     * JSON text of the event data, null when the event has none.
     */
    @Column(name = "data")
    @Nullable
    private String data;
}
