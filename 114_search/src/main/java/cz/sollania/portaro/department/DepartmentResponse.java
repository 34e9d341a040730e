package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.object.IdentifiedRecord;

import lombok.NonNull;

/**
 * Oddeleni pro klienta.
 */
public record DepartmentResponse(
        @NonNull Integer id,
        @NonNull String name
) implements IdentifiedRecord<Integer> {

    public static DepartmentResponse map(@NonNull Department source) {
        return new DepartmentResponse(source.getId(), source.getName());
    }
}
