/*
 * Marks a form field, method or type use as one to be edited with a year editor; runtime retention
 * lets the resolver read it through reflection.
 */
package cz.sollania.portaro.form.editor2.year;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ValueEditor
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface YearEditor {

    // Omitting this gives an @EditorOptions with all of its own default values.
    EditorOptions editorOptions() default @EditorOptions;

}
