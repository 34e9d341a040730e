/*
 * Runtime annotation for fields, methods and type uses that asks for a single-line text editor;
 * its only setting is the shared editor options.
 */
package cz.sollania.portaro.form.editor2.text;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface LineTextEditor {

    // When omitted, this holds an EditorOptions whose attributes all keep their own defaults.
    EditorOptions editorOptions() default @EditorOptions;

}
