/*
 * JPA mapping of the same volume table, with column names taken from SpringDbVolumeLoader's
 * constants so that both map the same columns. Periodicity stays the raw stored number here
 * instead of the enum, and the deletion date is a plain field. No equals is declared, so instances
 * compare by identity.
 */
package cz.sollania.portaro.exemplar.volume;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.jspecify.annotations.Nullable;

import static cz.sollania.portaro.exemplar.volume.SpringDbVolumeLoader.*;

@Entity
@Table(name = TABLE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
public class VolumeEntity implements Identified<Integer> {

    @Id
    @Column(name = ID_VOL)
    Integer id;

    @Column(name = RECORD_ID)
    UUID recordId;

    @Column(name = CISLO_VOL)
    @Nullable String volumeNumber;

    @Column(name = ROK)
    @Nullable String year;

    @Column(name = POCET_CISEL)
    @Nullable Integer issueQuantity;

    @Column(name = POPIS)
    @Nullable String description;

    /**
     * The raw number, e.g. 2 for WEEK; VolumePeriodicity.CODEBOOK turns it into the enum, as the
     * loader does.
     */
    @Column(name = PERIODICITA)
    @Nullable Integer periodicity;

    @Column(name = NASOBEK_PERIODICITY)
    @Nullable Integer periodicityMultiplier;

    @Column(name = DATUM)
    @Nullable Instant date;

    /**
     * Primitive, so a NULL column cannot be held here as null.
     */
    @Column(name = VYRAZEN)
    boolean discarded;

    /**
     * A non-null value marks the volume as soft-deleted.
     */
    @Column(name = DATUM_SMAZANI)
    @Nullable Instant deleteDate;

}
