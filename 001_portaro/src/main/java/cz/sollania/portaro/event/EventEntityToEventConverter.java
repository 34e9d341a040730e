/*
 * Rebuilds an Event from its table row by loading the initiator user and the department from their
 * stored ids, which costs one user lookup and one department lookup per call.
 */
package cz.sollania.portaro.event;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EventEntityToEventConverter implements Converter<EventEntity, Event> {

    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull private final AllByIdsLoadable<Department, Integer> departmentLoader;

    @Override
    public Event convert(@NonNull EventEntity entity) {
        // The department comes from the by-ids loader given a one-element list, and the first
        // result is taken; an empty result makes getFirst throw NoSuchElementException.
        return new Event(
                entity.getId(),
                entity.getCode(),
                entity.getCreateDate(),
                basicUserLoader.getById(entity.getInitiatorUserId()),
                departmentLoader.getAllByIds(java.util.List.of(entity.getDepartmentId())).getFirst(),
                entity.getData()
        );
    }
}
