/*
 * JPA mapping of a thread membership row that links a thread id to a participant id, readable only
 * through getters. JPA uses the protected no-argument constructor; the all-arguments one rejects
 * null values.
 */
package cz.sollania.portaro.messages.participants;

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

/**
 * Row of thread_participant: a participant (a record) of a message thread (a record).
 */
@Entity
@Table(name = "thread_participant")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ThreadParticipantEntity implements Identified<UUID> {

    /**
     * The only field in equals and hash, so two rows with the same thread and participant but
     * different ids are unequal.
     */
    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;

    @Column(name = "thread_id")
    @NonNull
    UUID threadId;

    @Column(name = "participant_id")
    @NonNull
    UUID participantId;
}
