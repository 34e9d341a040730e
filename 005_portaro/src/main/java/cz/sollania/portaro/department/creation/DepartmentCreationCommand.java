/*
 * Immutable set of values passed to DepartmentCreator; the parent is given by id, sigla and syncId
 * may be null, and online and central are primitives, so they are never null.
 */
package cz.sollania.portaro.department.creation;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record DepartmentCreationCommand(

        @NonNull
        Integer parentId,

        @NotBlank
        @NonNull
        Boolean exemplarable,

        @NotBlank
        @NonNull
        String name,

        @Nullable
        String sigla,

        boolean online,

        boolean central,
        
        @Nullable
        String syncId

) {
}
