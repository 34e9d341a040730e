/*
 * Maps a domain volume onto its persistence entity by passing every value positionally to the
 * entity constructor. The periodicity object is reduced to its id, and the optional delete date is
 * unwrapped, so both become null when absent.
 */
package cz.sollania.portaro.exemplar.volume;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class VolumeToEntityConverter implements Converter<Volume, VolumeEntity> {

    @Override
    public @NonNull VolumeEntity convert(@NonNull Volume volume) {
        // The argument order must match the VolumeEntity constructor exactly, because several
        // neighbouring parameters share a type and a swap would still compile.
        return new VolumeEntity(
                volume.getId(),
                volume.getRecordId(),
                volume.getVolumeNumber(),
                volume.getYear(),
                volume.getIssueQuantity(),
                volume.getDescription(),
                volume.getPeriodicity() == null ? null : volume.getPeriodicity().getId(),
                volume.getPeriodicityMultiplier(),
                volume.getDate(),
                volume.isDiscarded(),
                volume.getDeleteDate().orElse(null)
        );
    }
}
