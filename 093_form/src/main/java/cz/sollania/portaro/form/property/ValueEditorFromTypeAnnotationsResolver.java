/*
 * Strategy that derives a value editor for a form object's named property from type annotations,
 * returning an Optional that may be empty.
 */
package cz.sollania.portaro.form.property;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.ValueEditor;

import java.util.Optional;

public interface ValueEditorFromTypeAnnotationsResolver {
    Optional<? extends ValueEditor<?, ?, ?>> resolveFromTypeAnnotations(Object formObject, String propertyName, Department depoIdentifier);
}
