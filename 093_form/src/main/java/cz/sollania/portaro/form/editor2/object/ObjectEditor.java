/*
 * Runtime-retained annotation, itself marked as a value editor, that can be placed on fields,
 * methods or type uses to request an object editor.
 */
package cz.sollania.portaro.form.editor2.object;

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
public @interface ObjectEditor {

  // Has no default, so every use of the annotation must supply it.
  String prototypeBeanName();

  EditorOptions editorOptions() default @EditorOptions();

}
