/*
 * Flattens an SdiSending to its row by joining its record ids with commas.
 */
package cz.sollania.portaro.user.sdi;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class SdiSendingToEntityConverter implements Converter<SdiSending, SdiSendingEntity> {

    @Override
    public SdiSendingEntity convert(@NonNull SdiSending source) {
        // An empty list gives "", which splitRecordIds reads back as an empty list. An id that
        // holds a comma would come back as two ids.
        return new SdiSendingEntity(source.getId(), source.getSdiRequestId(), source.getDate(), String.join(",", source.getRecordIds()));
    }
}
