/*
 * Strategy that, when it can, supplies the edited form property with the given name for a form
 * object in a department.
 */
package cz.sollania.portaro.form.property;

import cz.sollania.portaro.department.Department;

import java.util.Optional;

public interface EditedPropertyResolver {
    Optional<EditedProperty<?>> resolve(Object formObject, String propertyName, Department department);
}
