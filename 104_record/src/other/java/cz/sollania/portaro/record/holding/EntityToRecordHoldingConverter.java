/*
 * Builds a RecordHolding from a holding entity, copying the id, record id and event ids. The
 * stored department id is replaced with the Department loaded through the injected loader, so each
 * conversion triggers one department lookup.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EntityToRecordHoldingConverter implements Converter<RecordHoldingEntity, RecordHolding> {

    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;

    @Override
    public RecordHolding convert(final RecordHoldingEntity entity) {
        return new RecordHolding(
            entity.getId(),
            entity.getRecordId(),
            getDepartment(entity),
            entity.getCreationEventId(),
            entity.getDiscardionEventId(),
            entity.getDeletionEventId());
    }

    private Department getDepartment(final RecordHoldingEntity entity) {
        // A null department id fails here with a NullPointerException whose message includes the
        // entity, rather than reaching the loader. RecordHolding requires a non-null department
        // anyway.
        final Integer departmentId = Objects.requireNonNull(entity.getDepartmentId(),
            "RecordHoldingEntity.departmentId is null (%s)".formatted(entity));

        return departmentLoader.getById(departmentId);
    }

}
