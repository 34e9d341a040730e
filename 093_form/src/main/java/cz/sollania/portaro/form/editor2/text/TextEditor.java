/*
 * Runtime annotation for fields, methods and type uses that asks for a text editor, with a text
 * sub-type, a textarea switch threshold and the shared editor options.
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
public @interface TextEditor {

    // Defaults to TEXT when the annotation does not set a type.
    TextValueEditorType type() default TextValueEditorType.TEXT;

    /**
     * Od kolika znaku hodnoty se radkovy editor prepne na textarea; zaporna hodnota = neprepina se.
     */
    int switchToTextareaThreshold() default -1;

    // When omitted, this holds an EditorOptions whose attributes all keep their own defaults.
    EditorOptions editorOptions() default @EditorOptions;

}
