package cz.sollania.portaro.object;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Applies the modifiers one after another, each to the result of the previous one.
 */
@RequiredArgsConstructor
public class CompositeDepartmentedObjectModifier implements DepartmentedObjectModifier {

    @NonNull
    private final List<DepartmentedObjectModifier> modifiers;

    @Override
    public Object modify(Object object, Department ctx) {
        Object modified = object;
        for (DepartmentedObjectModifier modifier : modifiers) {
            modified = modifier.modify(modified, ctx);
        }
        return modified;
    }
}
