/*
 * JPA entity for one row of transferred_batch. Equality and hash code use only the id, so two
 * instances of the same row are equal whatever their other fields. JPA needs the protected
 * no-argument constructor, and code builds rows with the all-arguments one.
 */
package cz.sollania.portaro.record.export.batch;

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
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of transferred_batch: one batch of a transfer (transferId), covering the date range
 * fromDate..toDate, with the time it ran and the error, if it failed.
 */
@Entity
@Table(name = "transferred_batch")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TransferredBatchEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    UUID id;

    @Column(name = "transfer_id")
    @NonNull
    UUID transferId;

    @Column(name = "from_date")
    @Nullable
    Instant fromDate;

    @Column(name = "to_date")
    @Nullable
    Instant toDate;

    @Column(name = "start_date")
    @Nullable
    Instant startDate;

    /**
     * A batch counts as successful only when endDate is set and errorMessage is null; the
     * repository's last-successful query checks exactly these two.
     */
    @Column(name = "end_date")
    @Nullable
    Instant endDate;

    @Column(name = "error_message")
    @Nullable
    String errorMessage;
}
