package cz.sollania.portaro.exemplar.volume;

import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.SoftDeletable;

import java.time.Instant;
import java.util.UUID;

/**
 * Volume of a periodical (table volume): a year or run of issues of one record; issues and
 * bindings (kat1_5) point to it.
 */
public interface Volume extends Identified<Integer>, IdSettable<Integer>, SoftDeletable {

    UUID getRecordId();

    void setRecordId(UUID recordId);

    String getVolumeNumber();

    void setVolumeNumber(String volumeNumber);

    String getYear();

    void setYear(String year);

    Integer getIssueQuantity();

    void setIssueQuantity(Integer issueQuantity);

    String getDescription();

    void setDescription(String description);

    VolumePeriodicity getPeriodicity();

    void setPeriodicity(VolumePeriodicity periodicity);

    Integer getPeriodicityMultiplier();

    void setPeriodicityMultiplier(Integer periodicityMultiplier);

    Instant getDate();

    void setDate(Instant date);

    /** Withdrawn volume (vyrazen). */
    boolean isDiscarded();

    void setDiscarded(boolean discarded);

}
