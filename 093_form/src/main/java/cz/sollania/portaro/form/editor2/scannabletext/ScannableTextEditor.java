/*
 * Runtime-kept marker that puts a scannable-text value editor on a field, method or type use;
 * ScannableTextValueEditorResolver copies its two flags and nested EditorOptions into the editor
 * it builds.
 */
package cz.sollania.portaro.form.editor2.scannabletext;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.TYPE_USE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

@Target({FIELD, METHOD, TYPE_USE})
@Retention(RUNTIME)
@ValueEditor
public @interface ScannableTextEditor {

    // Defaults to true, so a bare annotation still switches autosubmit on.
    boolean autosubmit() default true;

    boolean allowedAutomaticStart() default false;

    EditorOptions editorOptions() default @EditorOptions();

}
