/*
 * Runtime annotation requesting a range editor; RangeValueEditorResolver copies its bounds and
 * null-handling flags into the editor options.
 */
package cz.sollania.portaro.form.editor2.range;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface RangeEditor {
    int min();
    int max();
    boolean extremesAsNull() default true;
    boolean emptyAsNull() default false;
    EditorOptions editorOptions() default @EditorOptions();
}
