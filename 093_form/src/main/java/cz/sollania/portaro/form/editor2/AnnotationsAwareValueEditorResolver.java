/*
 * Contract for looking up a field's value editor, either from the field's own annotations or from
 * type annotations, answering empty when unknown.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.department.Department;

import java.util.Optional;

public interface AnnotationsAwareValueEditorResolver {

    Optional<? extends ValueEditor<?, ?, ?>> resolve(Object formObject, String fieldName, Department department);

    Optional<? extends ValueEditor<?, ?, ?>> resolveByTypeAnnotation(Object formObject, String fieldName, Department department);

}
