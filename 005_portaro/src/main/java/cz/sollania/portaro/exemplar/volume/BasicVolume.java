/*
 * Mutable volume bean with Lombok getters and setters over fields that match the volume table
 * columns. Soft deletion is held in the deleted instant, exposed as an Optional through
 * getDeleteDate.
 */
package cz.sollania.portaro.exemplar.volume;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
public class BasicVolume implements Volume {

    @Nullable private Integer id;
    private UUID recordId;
    @Nullable private String volumeNumber;
    @Nullable private String year;
    @Nullable private Integer issueQuantity;
    @Nullable private String description;
    @Nullable private VolumePeriodicity periodicity;
    @Nullable private Integer periodicityMultiplier;
    @Nullable private Instant date;
    private boolean discarded;
    @Nullable private Instant deleted;

    @Override
    public Optional<Instant> getDeleteDate() {
        return Optional.ofNullable(deleted);
    }

    @Override
    public void setDeleted(Instant deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return "Volume " + id + " (" + volumeNumber + ", " + year + ")";
    }
}
