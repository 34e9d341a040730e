/*
 * Runtime annotation that marks a field, method or type use as edited by a number editor and
 * carries its decimal flag, step and shared editor options.
 */
package cz.sollania.portaro.form.editor2.number;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD,ElementType.METHOD,ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface NumberEditor
{
    boolean decimal() default false;
    double step() default 1;
    EditorOptions editorOptions() default @EditorOptions;
}
