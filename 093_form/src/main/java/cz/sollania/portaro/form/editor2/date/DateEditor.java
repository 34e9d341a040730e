/*
 * Runtime annotation marking a field, method or type use for a date editor; granularity must
 * always be given, while editorOptions defaults to an empty EditorOptions that the resolver reads.
 */
package cz.sollania.portaro.form.editor2.date;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({
        ElementType.FIELD,
        ElementType.METHOD,
        ElementType.TYPE_USE
})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface DateEditor {

    DateValueEditorGranularity granularity();

    EditorOptions editorOptions() default @EditorOptions;

}
