/*
 * Turns an Event into its table row, keeping only the ids of the initiator and department, which
 * EventEntityToEventConverter loads again on the way back.
 */
package cz.sollania.portaro.event;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EventToEntityConverter implements Converter<Event, EventEntity> {

    @Override
    public EventEntity convert(@NonNull Event event) {
        return new EventEntity(
                event.getId(),
                event.getCode(),
                event.getCreateDate(),
                event.getInitiatorUser().getId(),
                event.getDepartment().getId(),
                event.getData()
        );
    }
}
