/*
 * Runtime marker for the acceptable-root editor; the resolver reads it on a field, method or type
 * use and fetches the root value from the named bean.
 */
package cz.sollania.portaro.form.editor2.acceptableroot;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface AcceptableRootEditor {

    // Spring bean name, looked up as an AcceptableValueResolver.
    String valuesSourceBean();

    EditorOptions editorOptions() default @EditorOptions;
}
