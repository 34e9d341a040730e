/*
 * Marks a field, method or type use as using the HTML value editor, readable at runtime;
 * editorOptions carries shared editor settings and defaults to an empty EditorOptions.
 */
package cz.sollania.portaro.form.editor2.html;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)

@ValueEditor
public @interface HtmlEditor {

    EditorOptions editorOptions() default @EditorOptions;
}
