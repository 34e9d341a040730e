/*
 * Runtime annotation that marks a field, method or type use to be given a password editor,
 * carrying the shared editor options.
 */
package cz.sollania.portaro.form.editor2.password;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface PasswordEditor {
    // Read by PasswordValueEditorResolver and passed to ValueEditor.fillValueEditorWithOptions.
    EditorOptions editorOptions() default @EditorOptions;
}
