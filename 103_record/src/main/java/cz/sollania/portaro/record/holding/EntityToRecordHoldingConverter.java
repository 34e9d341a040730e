/*
 * Turns a persisted RecordHoldingEntity into the RecordHolding domain value. It copies the ids and
 * event ids as they are and replaces the stored integer department id with the Department loaded
 * through the injected loader, one lookup per converted entity.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

import static java.util.Objects.requireNonNull;

@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class EntityToRecordHoldingConverter implements Converter<RecordHoldingEntity, RecordHolding> {

    @NonNull
    ByIdLoadable<Department, Integer> departmentLoader;

    @Override
    public RecordHolding convert(RecordHoldingEntity entity) {
        return new RecordHolding(
                entity.getId(),
                entity.getRecordId(),
                getDepartment(entity),
                entity.getCreationEventId(),
                entity.getDiscardionEventId(),
                entity.getDeletionEventId()
        );
    }

    private Department getDepartment(RecordHoldingEntity entity) {
        // A missing department id fails at once with a NullPointerException whose message includes
        // the entity, before any loader call is made.
        var departmentId = requireNonNull(
                entity.getDepartmentId(),
                () -> "RecordHoldingEntity.departmentId is null (%s)".formatted(entity)
        );
        return departmentLoader.getById(departmentId);
    }

}
