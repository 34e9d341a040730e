/*
 * Builds a DepartmentEntity from a Department by passing the Department's getters, one by one, to
 * the entity's all-args constructor.
 */
package cz.sollania.portaro.department;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Oddeleni na radek tabulky def_pujc (instituce oddeleni se neuklada, odvozuje se ze zaznamu).
 */
public class DepartmentToEntityConverter implements Converter<Department, DepartmentEntity> {

    @Override
    public @NonNull DepartmentEntity convert(@NonNull Department source) {
        // Arguments must follow DepartmentEntity's field declaration order, because the Lombok
        // all-args constructor takes the fields in that order; swapping two values of the same
        // type, such as two event ids, would compile but store each in the other's column.
        return new DepartmentEntity(
                source.getId(),
                source.getName(),
                source.getOrder(),
                source.getRid(),
                source.getParentId(),
                source.getExemplarable(),
                source.getSigla(),
                source.isOnline(),
                source.isCentral(),
                source.getAccountUnitId(),
                source.getCreationEventId(),
                source.getActivationEventId(),
                source.getDeletionEventId(),
                source.getSyncId()
        );
    }
}
