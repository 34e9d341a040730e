/*
 * Flattens an SdiRequest to its row, keeping only the ids of its user, department and periodicity.
 */
package cz.sollania.portaro.user.sdi;

import java.util.Objects;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * SDI request to its opac_sdi row; the request must already have its id.
 */
public class SdiRequestToEntityConverter implements Converter<SdiRequest, SdiRequestEntity> {

    @Override
    public SdiRequestEntity convert(@NonNull SdiRequest source) {
        return new SdiRequestEntity(
                Objects.requireNonNull(source.getId(), () -> "SDI request %s has no id".formatted(source.getName())),
                source.getName(),
                source.getUser().getId(),
                source.getDepartment().getId(),
                source.getQuery(),
                source.getPeriodicity().getId(),
                source.getCreateDate(),
                source.getTerminationDate(),
                source.isActive(),
                source.isDeletable()
        );
    }
}
