/*
 * Runtime annotation that marks a field, method or type use as edited by a boolean editor. Its one
 * attribute carries shared editor settings and defaults to an EditorOptions with that annotation's
 * own defaults.
 */
package cz.sollania.portaro.form.editor2.bool;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ValueEditor
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface BooleanEditor {

    EditorOptions editorOptions() default @EditorOptions;

}
