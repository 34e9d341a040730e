package cz.sollania.portaro.record.export;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import java.util.Objects;
import java.util.UUID;

/**
 * A new export gets a new id; flags left empty export everything (the saved row needs them set).
 */
public class RecordExportRequestDefaulter implements TypedDepartmentedObjectModifier<RecordExportRequest> {

    @Override
    public RecordExportRequest modify(RecordExportRequest request, Department ctx) {
        return request
                .withId(Objects.requireNonNullElseGet(request.id(), UUID::randomUUID))
                .withWithPerio(Objects.requireNonNullElse(request.withPerio(), true))
                .withWithNonperio(Objects.requireNonNullElse(request.withNonperio(), true))
                .withWithNonexemplared(Objects.requireNonNullElse(request.withNonexemplared(), true));
    }
}
