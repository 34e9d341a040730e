package cz.sollania.portaro.form.editor2.accessnumber;

import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.annotation.ValueEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Can annotate a field, a getter or a type use. The resolver reads it at runtime, so the RUNTIME
 * retention has to stay.
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
@ValueEditor
public @interface AccessNumberEditor {

    /**
     * Bean name který implementuje interface CanDoActionProvider. Použije se pro zjištění, jestli se pole povede zobrazit v editovatelném stavu.
     */
    String canDoActionProviderBean() default "";

    // Options are applied after validations, so whatever they set replaces values from the
    // validation annotations.
    EditorOptions editorOptions() default @EditorOptions;
}
