/*
 * Lets a Spring bean, named by the ValueEditorModifier annotation on a form field, rework an
 * editor for that form object and department.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;

import org.springframework.beans.factory.BeanFactory;

public interface ValueEditorModifier<EDITOR extends ValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, EDITOR>
        , FORM_OBJECT> {

    static <EDITOR extends ValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, EDITOR>> EDITOR modifyEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation, EDITOR editor, BeanFactory beanFactory, Department ctx) {
        var annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier.class, searchInTypeAnnotation);
        // getBean with a required type fails when the named bean is not a ValueEditorModifier; the
        // raw-typed result is cast back to EDITOR unchecked.
        var modifier = annotation.map(cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier::value).map(beanName -> beanFactory.getBean(beanName, ValueEditorModifier.class));
        if (modifier.isPresent()) {
            return (EDITOR) modifier.get().modify(editor, formObject, ctx);
        }
        // If modifier is not found return original editor
        return editor;
    }

    /**
     * Receives the editor built so far and returns the one to use instead.
     */
    EDITOR modify(EDITOR editor, FORM_OBJECT formObject, Department ctx);

}
